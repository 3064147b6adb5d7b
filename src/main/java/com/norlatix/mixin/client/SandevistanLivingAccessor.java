/*
 * Exposes LivingEntity's setLivingEntityFlag so client code can set or clear a living-entity flag
 * bit.
 */
package com.norlatix.mixin.client;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(LivingEntity.class)
public interface SandevistanLivingAccessor {
    @Invoker("setLivingEntityFlag")
    void chrome$setFlag(int flag, boolean active);
}
