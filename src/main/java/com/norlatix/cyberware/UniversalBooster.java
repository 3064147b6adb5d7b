/*
 * On the server, a player finishing an item is checked for healing effects in its potion contents,
 * food effects or suspicious stew effects. A match triggers ImplantEffects.healthItem.
 */
package com.norlatix.cyberware;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

/** Finishing a healing item triggers the implants' health item effect. */
@EventBusSubscriber(modid = "norlatix")
public final class UniversalBooster {
    /** Instant health and regeneration count as healing. */
    public static boolean healing(Holder<MobEffect> effect) {
        return effect.is(MobEffects.HEAL) || effect.is(MobEffects.REGENERATION);
    }

    public static boolean healthItem(ItemStack stack) {
        // getOrDefault with EMPTY gives items without potion contents no effects rather than null.
        for (MobEffectInstance effect : stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).getAllEffects()) {
            if (healing(effect.getEffect())) {
                return true;
            }
        }
        FoodProperties food = stack.get(DataComponents.FOOD);
        // Zero-probability food effects are ignored, but any positive chance counts whether or not
        // it would apply.
        if (food != null && food.effects().stream().anyMatch(e -> e.probability() > 0.0F && healing(e.effect().getEffect()))) {
            return true;
        }
        SuspiciousStewEffects stew = stack.get(DataComponents.SUSPICIOUS_STEW_EFFECTS);
        return stew != null && stew.effects().stream().anyMatch(e -> healing(e.effect()));
    }

    @SubscribeEvent
    public static void consumed(LivingEntityUseItemEvent.Finish event) {
        // Only server-side players count; other entities that finish using items are ignored.
        if (event.getEntity() instanceof Player player && !player.level().isClientSide() && healthItem(event.getItem())) {
            ImplantEffects.healthItem(player);
        }
    }
}
