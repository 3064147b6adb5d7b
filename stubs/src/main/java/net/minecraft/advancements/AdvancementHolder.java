// Stand-in for the host record net.minecraft.advancements.AdvancementHolder: a loaded advancement's id.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id) {
}
