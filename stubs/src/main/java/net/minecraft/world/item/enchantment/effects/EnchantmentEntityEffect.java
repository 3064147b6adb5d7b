// Stand-in for the host interface net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect (not served by any registry).
package net.minecraft.world.item.enchantment.effects;

import com.mojang.serialization.MapCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.phys.Vec3;

public interface EnchantmentEntityEffect {
    void apply(ServerLevel level, int enchantmentLevel, EnchantedItemInUse item, Entity target, Vec3 origin);
    MapCodec<? extends EnchantmentEntityEffect> codec();
}
