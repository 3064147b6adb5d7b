// Stand-in for the host class net.minecraft.world.item.enchantment.Enchantment: an enchantment with its post-attack effects.
package net.minecraft.world.item.enchantment;

import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;

public class Enchantment {
    private final List<EnchantmentEntityEffect> postAttack;

    public Enchantment(List<EnchantmentEntityEffect> postAttack) { this.postAttack = List.copyOf(postAttack); }
    public void doPostAttack(ServerLevel level, int enchantmentLevel, EnchantedItemInUse item, EnchantmentTarget target, Entity victim, DamageSource source) {
        // Runs every post-attack effect on the victim; vanilla filters effects by target and
        // conditions.
        for (EnchantmentEntityEffect effect : postAttack) effect.apply(level, enchantmentLevel, item, victim, victim.position());
    }
}
