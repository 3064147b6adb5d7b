package com.norlatix.mixin;

import com.norlatix.netrunning.Netrunning;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/// Drops the horizontal movement of an entity whose netrunning flags lock it in place.
@Mixin(Entity.class)
public abstract class NetrunningEntityMixin {
    /**
     * Only x and z are zeroed, and before collision handling. Vertical motion is kept, so a locked
     * entity still falls and lands.
     */
    @ModifyVariable(method = "move", at = @At("HEAD"), argsOnly = true)
    private Vec3 chrome$movementLock(Vec3 movement) {
        int flags = Netrunning.flags((Entity) (Object) this);
        // Bit 1 is the movement lock.
        return (flags & 1) != 0 ? new Vec3(0, movement.y, 0) : movement;
    }
}
