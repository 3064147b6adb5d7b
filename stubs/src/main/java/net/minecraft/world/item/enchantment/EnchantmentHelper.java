// Stand-in for the host class net.minecraft.world.item.enchantment.EnchantmentHelper: reads a stack's ItemEnchantments.
package net.minecraft.world.item.enchantment;

import java.util.function.BiConsumer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) { return enchantments(stack).getLevel(enchantment); }
    /**
     * Returns the damage unchanged, whereas vanilla lets enchantments modify it.
     */
    public static float modifyDamage(ServerLevel level, ItemStack stack, Entity target, DamageSource source, float damage) { return damage; }
    /**
     * Returns the knockback unchanged, unlike vanilla.
     */
    public static float modifyKnockback(ServerLevel level, ItemStack stack, Entity target, DamageSource source, float knockback) { return knockback; }
    /**
     * Never calls the action, whereas vanilla reports the enchantments' attribute modifiers.
     */
    public static void forEachModifier(ItemStack stack, EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) { }
    public static void runIterationOnItem(ItemStack stack, EquipmentSlot slot, LivingEntity owner, EnchantmentInSlotVisitor visitor) {
        enchantments(stack).levels().forEach((e, lvl) -> visitor.accept(e, lvl, new EnchantedItemInUse(stack, slot, owner)));
    }
    private static ItemEnchantments enchantments(ItemStack stack) { return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }

    @FunctionalInterface
    public interface EnchantmentInSlotVisitor {
        void accept(Holder<Enchantment> enchantment, int level, EnchantedItemInUse item);
    }
}
