/*
 * Each server player tick, re-syncs three transient armor modifiers on the player: a flat sum from
 * implants, the Rara Avis multiplier and a catalogue multiplier from ImplantEffects. Each modifier
 * has a fixed id. It is replaced only when its value changes and removed when the value is 0.
 */
package com.norlatix.cyberware;

import com.norlatix.body.BodyPart;
import com.norlatix.body.LimbAttachments;
import com.norlatix.config.ImplantSettings;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Keeps passive, conditional and multiplicative Cyberware armor in sync. */
@EventBusSubscriber(modid = "norlatix")
public final class CyberwareArmor {
    private static final ResourceLocation ARMOR = ResourceLocation.fromNamespaceAndPath("norlatix", "cyberware_armor");
    private static final ResourceLocation RARA_AVIS = ResourceLocation.fromNamespaceAndPath("norlatix", "rara_avis_armor");

    /**
     * Installed items that are not an Implant always count. Implants count only while active. A
     * spectator or a player missing the body part gets 0.
     */
    public static double amount(Player player) {
        if (player.isSpectator() || LimbAttachments.get(player).isMissing(BodyPart.BODY)) return 0;
        double sum = CyberwareCapacity.installed(player).stream().filter(stack -> Implant.of(stack) == null || Implant.of(stack).active(player)).mapToDouble(stack -> CyberwareStats.get(stack).armor()).sum();
        return sum + (Scarab.crouched(player) ? Scarab.bonusArmor() : 0) + ImplantEffects.conditionalArmor(player);
    }

    public static double multiplier(Player player) {
        return !player.isSpectator() && !LimbAttachments.get(player).isMissing(BodyPart.BODY) && InventoryImplants.hasRaraAvis(player) ? ImplantSettings.stat("rara_avis", "armor_bonus_fraction", 0.4) : 0;
    }

    public static void update(Player player) {
        if (player.level().isClientSide()) return;
        // Scarab.updateMovement is called before amount, which reads Scarab.crouched.
        Scarab.updateMovement(player);
        AttributeInstance armor = player.getAttribute(Attributes.ARMOR);
        if (armor == null) return;
        // The flat value is added to the base. The two ADD_MULTIPLIED_TOTAL modifiers scale the
        // total, so a fraction of 0.4 gives ×1.4.
        modifier(armor, ARMOR, amount(player), AttributeModifier.Operation.ADD_VALUE);
        modifier(armor, RARA_AVIS, multiplier(player), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        modifier(armor, ResourceLocation.fromNamespaceAndPath("norlatix", "catalogue_armor"), ImplantEffects.armorMultiplier(player), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    /**
     * Uses exact double equality. The old modifier is removed before the new one is added because
     * an attribute refuses a second modifier with the same id. An amount of 0 leaves no modifier
     * at all.
     */
    private static void modifier(AttributeInstance attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        AttributeModifier current = attribute.getModifier(id);
        if (current != null && current.amount() == amount) return;
        attribute.removeModifier(id);
        if (amount != 0) attribute.addTransientModifier(new AttributeModifier(id, amount, operation));
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        update(event.getEntity());
    }
}
