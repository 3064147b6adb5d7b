/*
 * On each client FOV event, fov reads the player's movement-speed attribute and walking speed and
 * passes them to ratio. ratio rebuilds the attribute value twice through value: once with every
 * modifier, and once leaving out modifiers whose id namespace is "norlatix". It maps both values
 * through term and returns the second divided by the first. fov then multiplies the event's new
 * FOV modifier by that factor.
 */
package com.norlatix.client.body;

import java.util.Collection;
import java.util.function.DoubleUnaryOperator;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;

/**
 * Client-side speed FOV correction.  Evaluates the movement-speed attribute
 * both with and without this mod's modifiers and scales the FOV modifier by
 * the ratio of the two speed terms, so those modifiers do not change the FOV.
 */
@EventBusSubscriber(modid = "norlatix", value = Dist.CLIENT)
public final class CyberwareFov {
    @SubscribeEvent
    public static void fov(ComputeFovModifierEvent event) {
        Player player = event.getPlayer();
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        float walk = player.getAbilities().getWalkingSpeed();
        // A missing attribute or a walking speed of zero or less would give nothing to divide by,
        // so the event is left as it is.
        if (speed == null || walk <= 0f) return;
        Attribute attribute = speed.getAttribute().value();
        float ratio = ratio(speed.getBaseValue(), speed.getModifiers(), walk, attribute::sanitizeValue);
        if (ratio != 1f) event.setNewFovModifier(event.getNewFovModifier() * ratio);
    }

    public static float ratio(
            double base,
            Collection<AttributeModifier> modifiers,
            float walk, DoubleUnaryOperator sanitize) {
        // If none of the modifiers is from this mod, both evaluations would be equal, so 1 is
        // returned without computing them.
        if (modifiers.stream().noneMatch(CyberwareFov::ours)) return 1f;
        double current = term(value(base, modifiers, false, sanitize), walk);
        double vanilla = term(value(base, modifiers, true, sanitize), walk);
        double ratio = vanilla / current;
        // A current term of 0 makes the quotient infinite or NaN; such results and non-positive
        // ones fall back to 1, so the returned factor is always positive and finite.
        return Double.isFinite(ratio) && ratio > 0.0 ? (float) ratio : 1f;
    }

    private static boolean ours(AttributeModifier modifier) {
        return "norlatix".equals(modifier.id().getNamespace());
    }

    private static double term(double speed, float walk) {
        // Speed relative to walking speed, averaged with 1. Example: walk 0.1 and speed 0.13 give
        // (1.3 + 1) / 2 = 1.15; speed 0.1 gives 1.0, so ratio returns 1 / 1.15, about 0.87.
        return (speed / walk + 1.0) / 2.0;
    }

    /**
     * Stacks the three operations in order: ADD_VALUE amounts are summed onto base, each
     * ADD_MULTIPLIED_BASE adds that sum times its amount, and each ADD_MULTIPLIED_TOTAL multiplies
     * the running value by one plus its amount. Example: base 0.1, add 0.02, base multiplier 0.5
     * and total multiplier 0.2 give 0.12, then 0.18, then 0.216, before the supplied sanitize
     * step.
     */
    static double value(
            double base,
            Collection<AttributeModifier> modifiers,
            boolean skipOurs, DoubleUnaryOperator sanitize) {
        double add = base;
        for (AttributeModifier modifier : modifiers) if (modifier.operation()
                == AttributeModifier.Operation.ADD_VALUE
                && (!skipOurs || !ours(modifier))) add += modifier.amount();
        double value = add;
        for (AttributeModifier modifier : modifiers) if (modifier.operation()
                == AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                && (!skipOurs || !ours(modifier))) value += add * modifier.amount();
        for (AttributeModifier modifier : modifiers) if (modifier.operation()
                == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
                && (!skipOurs || !ours(modifier))) value *= 1.0 + modifier.amount();
        return sanitize.applyAsDouble(value);
    }
}
