// Stand-in for the host enum net.minecraft.world.item.enchantment.EnchantmentTarget (not served by any registry).
package net.minecraft.world.item.enchantment;

public enum EnchantmentTarget { ATTACKER, DAMAGING_ENTITY, VICTIM }
