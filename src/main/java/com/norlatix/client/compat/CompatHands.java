package com.norlatix.client.compat;

import com.norlatix.body.BodyPart;
import com.norlatix.body.CyberLimbs;
import com.norlatix.body.LimbAttachments;
import com.norlatix.body.LimbRegrowth;
import com.norlatix.body.LimbState;
import com.norlatix.client.cyberware.ArmFirstPerson;
import com.norlatix.compat.guns.GunCyberware;
import com.norlatix.cyberware.ArmControls;
import com.norlatix.cyberware.ArmImplants;
import com.norlatix.cyberware.GorillaCombat;
import com.norlatix.cyberware.HardwareHands;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Shared checks and the arm draw used by the first-person hand compat bridges.
 */
public final class CompatHands {

    /**
     * Set only while drawArm runs, so straightArm() reads true only during that skin draw and
     * false at every other time.
     */
    private static boolean straight;

    /** Whether a deployed arm implant owns the arm the given button drives. */
    public static boolean hardwareOwnsButton(boolean attackKey) {
        // No local player, as before a level is loaded, means no implant owns either button.
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null
                && ArmControls.deployedOn(
                        player, ArmControls.armFor(player, attackKey));
    }

    /** Whether cyberware keeps the main hand from firing. */
    public static boolean gunBlocked() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && !GunCyberware.canFire(player, InteractionHand.MAIN_HAND);
    }

    /**
     * Blocks the gun when an implant owns the arm this button drives, or when the main hand is
     * locked.
     */
    public static boolean gunButtonBlocked(boolean attackKey) {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && (hardwareOwnsButton(attackKey) || HardwareHands.locked(player, InteractionHand.MAIN_HAND));
    }

    /** Whether the first-person view is drawn by arm hardware. */
    public static boolean hardwareFirstPerson() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && ArmFirstPerson.hardwareRendering(player);
    }

    /** Whether any player in the level holds the stack in a locked hand; matched by identity. */
    public static boolean lockedStack(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        // An empty stack never counts. Off the client thread the level's player list is not
        // walked, so the answer there is false.
        if (stack.isEmpty() || mc.level == null || !mc.isSameThread()) return false;
        for (Player other : mc.level.players()) {
            Inventory inventory = other.getInventory();
            // Matched by identity, so an equal copy of the stack held elsewhere does not count.
            if (inventory.getSelected() == stack && HardwareHands.locked(other, InteractionHand.MAIN_HAND)) return true;
            if (inventory.offhand.getFirst() == stack && HardwareHands.locked(other, InteractionHand.OFF_HAND)) return true;
        }
        return false;
    }

    /** Whether anything has changed the player's arms. */
    public static boolean changedArms(Player player) {
        LimbState body = LimbAttachments.get(player);
        for (HumanoidArm side : HumanoidArm.values()) {
            BodyPart arm = ArmImplants.part(side);
            // Any one of these on either side counts as a change.
            boolean changed = ArmImplants.get(player, side).installed()
                    || CyberLimbs.has(player, arm)
                    || body.isMissing(arm)
                    || body.isMissing(ArmImplants.handPart(side))
                    || LimbRegrowth.growing(player, arm);
            if (changed) return true;
        }
        return false;
    }

    /**
     * True only between the set and the reset in drawArm.
     */
    public static boolean straightArm() {
        return straight;
    }

    /** Draws the skin's arm with straightArm() reporting true for the duration. */
    public static void drawArm(
            AbstractClientPlayer person,
            HumanoidArm side,
            PoseStack pose,
            MultiBufferSource buffers,
            int light) {
        // Assumes the renderer for a player is a PlayerRenderer.
        PlayerRenderer skin = (PlayerRenderer)
                Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(person);

        straight = true;
        // The finally block clears the flag even if the renderer throws, so later draws never see
        // a stale true.
        try {
            if (side == HumanoidArm.RIGHT) skin.renderRightHand(pose, buffers, light, person);
            else skin.renderLeftHand(pose, buffers, light, person);
        } finally {
            straight = false;
        }
    }

    /** Whether the player needs the vanilla model to show arm hardware, gorilla arms or chrome limbs. */
    public static boolean needsVanillaModel(Player player) {
        // hardwareRendering needs a client player, so other Player types skip this check.
        if (player instanceof AbstractClientPlayer person && ArmFirstPerson.hardwareRendering(person)) return true;
        if (GorillaCombat.deployed(player) || ArmImplants.gorilla(player)) return true;
        for (BodyPart part : CyberLimbs.PARTS) if (CyberLimbs.chrome(player, part)) return true;
        return false;
    }
}
