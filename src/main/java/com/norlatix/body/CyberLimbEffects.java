package com.norlatix.body;

import com.norlatix.config.ImplantSettings;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Mechanical augment stats: a cyber arm adds melee damage, a cyber leg softens falls and raises the
 * safe-fall height. A missing cyber part contributes zero, which removes its modifier.
 */
@EventBusSubscriber(modid = "norlatix")
public final class CyberLimbEffects {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("norlatix", path);
    }

    private static final ResourceLocation DAMAGE = id("cyber_arm_damage");
    private static final ResourceLocation FALL = id("cyber_leg_fall");
    private static final ResourceLocation SAFE_FALL = id("cyber_leg_safe_fall");

    /** How many arms of this player are cybernetic (0-2). */
    public static int arms(Player p) {
        // Counts each cybernetic arm once, giving 0 to 2.
        return count(p, BodyPart.LEFT_ARM) + count(p, BodyPart.RIGHT_ARM);
    }

    /** How many legs of this player are cybernetic (0-2). */
    public static int legs(Player p) {
        return count(p, BodyPart.LEFT_LEG) + count(p, BodyPart.RIGHT_LEG);
    }

    private static int count(Player p, BodyPart part) {
        return CyberLimbs.has(p, part) ? 1 : 0;
    }

    /** Sets (or clears, at zero) the three modifiers from live limb state. Idempotent via ids. */
    public static void update(Player p) {
        // Modifiers are set only on the server. The tick below fires on both sides but does
        // nothing on the client.
        if (p.level().isClientSide()) return;
        // At a stat of 2.0, two cyber arms add 4 attack damage.
        modifier(p, Attributes.ATTACK_DAMAGE, DAMAGE,
                arms(p) * ImplantSettings.stat("cyber_arm", "attack_damage_bonus", 2.0),
                AttributeModifier.Operation.ADD_VALUE);
        // Negative with ADD_MULTIPLIED_BASE. At 0.25 per leg, two legs subtract 0.5 times the base
        // fall damage multiplier.
        modifier(p, Attributes.FALL_DAMAGE_MULTIPLIER, FALL,
                -legs(p) * ImplantSettings.stat("cyber_leg", "fall_damage_reduction_fraction", 0.25),
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        // At 2.0 per leg, two cyber legs add 4 blocks of safe fall distance.
        modifier(p, Attributes.SAFE_FALL_DISTANCE, SAFE_FALL,
                legs(p) * ImplantSettings.stat("cyber_leg", "safe_fall_distance", 2.0),
                AttributeModifier.Operation.ADD_VALUE);
    }

    /** Refreshes the modifiers every five ticks. */
    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // The five-tick refresh also picks up changed settings, because a new amount no longer
        // equals the stored one.
        if (event.getEntity().tickCount % 5 == 0) update(event.getEntity());
    }

    /** Sets one fixed-id modifier; an unchanged amount is left in place, zero removes it. */
    private static void modifier(Player p, Holder<Attribute> attribute, ResourceLocation id, double amount,
            AttributeModifier.Operation op) {
        AttributeInstance instance = p.getAttribute(attribute);
        if (instance == null) return;
        AttributeModifier existing = instance.getModifier(id);
        // An exactly equal amount skips the remove-and-add.
        if (existing != null && existing.amount() == amount) return;
        instance.removeModifier(id);
        // Zero removes the modifier, so losing every cyber limb leaves nothing behind.
        if (amount != 0) instance.addTransientModifier(new AttributeModifier(id, amount, op));
    }
}
