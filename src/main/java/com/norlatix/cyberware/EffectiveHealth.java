package com.norlatix.cyberware;

import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/** Health after damage reductions from armor, resistance and implants. */
public final class EffectiveHealth {
    /** Damage of the reference hit used to project the share of damage taken. */
    public static final float REFERENCE_HIT = 9.0F;

    /** Effective pool: health plus absorption, divided by the share of a hit that is taken. */
    public static float of(LivingEntity entity) {
        float share = share(entity);
        float pool = entity.getHealth() + entity.getAbsorptionAmount();
        // Practically no damage taken: effective health is unbounded.
        return share <= 1.0e-4F ? Float.POSITIVE_INFINITY : pool / share;
    }

    /** The fraction of the reference hit that survives armor, resistance and the mitigation implants. */
    public static float share(LivingEntity entity) {
        // This is the vanilla armor and toughness formula applied to a generic 9-damage hit.
        float taken = CombatRules.getDamageAfterAbsorb(entity, REFERENCE_HIT,
                entity.damageSources().generic(), entity.getArmorValue(),
                (float) entity.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        MobEffectInstance resistance = entity.getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null) {
            // Each Resistance level removes 20 percent, so amplifier 1 keeps 0.6. From level 5
            // upward it is clamped to 0.
            taken *= Math.max(0.0F, 1.0F - (resistance.getAmplifier() + 1) * 0.2F);
        }
        if (entity instanceof Player p) {
            // Pain Editor cuts the damage taken by 10%.
            if (Implant.PAIN_EDITOR.active(p)) {
                taken *= 0.9F;
            }
            // Expected reduction from mitigation: chance times strength.
            taken *= (float) (1.0 - ImplantEffects.mitigationChance(p) * ImplantEffects.mitigationStrength(p));
        }
        // This turns absolute damage into a share, so 4.5 taken gives 0.5.
        return Math.max(0.0F, taken / REFERENCE_HIT);
    }
}
