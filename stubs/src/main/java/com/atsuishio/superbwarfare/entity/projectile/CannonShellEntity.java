// Stand-in for the host class com.atsuishio.superbwarfare.entity.projectile.CannonShellEntity (not served by any registry).
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class CannonShellEntity extends FastThrowableProjectile {
    public Type type = Type.AP;

    public CannonShellEntity(EntityType<? extends Projectile> type, Level level) { super(type, level); }
    public void setType(Type type) { this.type = type; }

    public enum Type { AP, HE, CM, WP, GS, AA }
}
