// Stand-in for the host record net.minecraft.world.item.component.ResolvableProfile (not served by any registry).
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

public record ResolvableProfile(GameProfile gameProfile) {
}
