package com.norlatix.extendo;

import com.norlatix.body.BodyPart;
import com.norlatix.body.LimbAttachments;
import com.norlatix.body.LimbState;
import com.norlatix.body.OneHanded;
import com.norlatix.config.ImplantSettings;
import com.norlatix.cyberware.ArmControls;
import com.norlatix.cyberware.ArmHardware;
import com.norlatix.cyberware.ArmImplants;
import com.norlatix.netrunning.Netrunning;
import com.simibubi.create.AllItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Extendo grip arm implant. Adds block and entity interaction range and extra
 * knockback on hits. Works in the right arm only, and only while the body, arm
 * and hand are present and netrunning flag 4 is clear.
 *
 * <p>Reach is a transient modifier on the two interaction-range attributes,
 * present exactly while the grip gives a bonus, so it is never saved.
 */
@EventBusSubscriber(modid = "norlatix")
public final class ExtendoGrip {

    public static final String ID = "extendo_grip";

    /**
     * The one id used on both range attributes, so apply can find and replace the grip's own
     * modifier without touching others.
     */
    private static final ResourceLocation REACH =
            ResourceLocation.fromNamespaceAndPath("norlatix", "extendo_reach");

    /** Source of the most recent incoming damage, consumed by the next
     *  knockback event on the same entity in the same tick. */
    private static DamageSource lastHit;

    private static LivingEntity lastTarget;

    /**
     * Target's own tickCount at the moment of damage. A knockback only counts if it comes in that
     * same tick of the same entity.
     */
    private static int lastTick;

    public static boolean is(ItemStack stack) {
        return AllItems.EXTENDO_GRIP.isIn(stack);
    }

    /**
     * A grip in the left arm counts as installed but never becomes active.
     */
    public static boolean installed(Player player, HumanoidArm arm) {
        return ArmImplants.has(player, arm, ExtendoGrip::is);
    }

    public static boolean installed(Player player) {
        return installed(player, HumanoidArm.RIGHT) || installed(player, HumanoidArm.LEFT);
    }

    /**
     * True for the right arm when the grip is installed there, the body, arm
     * and hand are not missing, and netrunning flag 4 is not set.
     */
    public static boolean active(Player player, HumanoidArm arm) {
        LimbState body = LimbAttachments.get(player);
        return arm == HumanoidArm.RIGHT
                && installed(player, arm)
                && !body.isMissing(BodyPart.BODY)
                && !body.isMissing(ArmImplants.part(arm))
                && !body.isMissing(ArmImplants.handPart(arm))
                && (Netrunning.flags(player) & 4) == 0;
    }

    public static double reach(Player player) {
        // Zero whenever the right-arm grip is inactive or any arm control is deployed. Zero makes
        // apply remove the modifier.
        return active(player, HumanoidArm.RIGHT) && !ArmControls.anyDeployed(player)
                ? ImplantSettings.stat(ID, "reach", 3.0) : 0.0;
    }

    public static boolean installHeld(Player player) {
        return ArmHardware.installHeld(player, ExtendoGrip::is, true);
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Attributes are only changed on the server side.
        if (player.level().isClientSide()) {
            return;
        }
        double bonus = reach(player);
        apply(player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE), bonus);
        apply(player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE), bonus);
    }

    /** Rewrites the modifier only when the bonus actually changed, so the
     *  attribute is not touched every tick. */
    private static void apply(AttributeInstance attribute, double bonus) {
        if (attribute == null) {
            return;
        }
        AttributeModifier current = attribute.getModifier(REACH);
        // Nothing to do when there is no modifier and no bonus, or the modifier already holds the
        // bonus. For example, a 3.0 modifier with a 3.0 bonus is left alone.
        if (current == null ? bonus == 0.0 : current.amount() == bonus) {
            return;
        }
        // The attribute holds one modifier per id, so the old one must go before a new amount is
        // added.
        attribute.removeModifier(REACH);
        if (bonus != 0.0) {
            attribute.addTransientModifier(new AttributeModifier(
                    REACH, bonus, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    // --- Push --------------------------------------------------------------

    @SubscribeEvent
    public static void hit(LivingIncomingDamageEvent event) {
        lastHit = event.getSource();
        lastTarget = event.getEntity();
        lastTick = lastTarget.tickCount;
    }

    /**
     * Adds knockback when the last hit came directly from a server-side player
     * whose main-hand arm has an active grip.
     */
    @SubscribeEvent
    public static void knockback(LivingKnockBackEvent event) {
        // Cleared before any check, so a hit can be used by at most one knockback event, even one
        // that is rejected.
        DamageSource source = lastHit;
        LivingEntity target = lastTarget;
        lastHit = null;
        lastTarget = null;
        if (source == null || target != event.getEntity() || target.tickCount != lastTick
                || !(source.getDirectEntity() instanceof Player player)
                || player.level().isClientSide()) {
            return;
        }
        // The main hand may resolve to the left arm. active() is false there, so no extra push is
        // given.
        HumanoidArm arm = OneHanded.resolve(player, InteractionHand.MAIN_HAND);
        if (arm != null && active(player, arm)) {
            // Added on top of the event's strength. For example, a vanilla melee base of 0.4 with
            // a knockback stat of 2.0 gives 2.4.
            event.setStrength(event.getStrength()
                    + ImplantSettings.fstat(ID, "knockback", 2.0));
        }
    }
}
