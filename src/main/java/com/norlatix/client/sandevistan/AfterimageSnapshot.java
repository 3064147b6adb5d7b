/*
 * The captured state freezes everything needed to redraw a player at one interpolated instant.
 * capture reads the player at a partial tick, interpolating rotations, limb motion, attack and
 * swim, and copies each equipment stack so that later changes to the player do not alter the
 * record. The drawing position comes from the caller and may differ from the player's own
 * position. Cloak coordinates are rebased onto that position by keeping their offset from the
 * player's interpolated position. AfterimageHardware holds attachment values that its apply writes
 * back onto a double. FrozenMonowires keeps per-side wire snapshots that become wire point arrays
 * once socket points are known. color, opacity and createdAt pass through unchanged.
 */
package com.norlatix.client.sandevistan;

import com.norlatix.body.CyberLimbs;
import com.norlatix.body.LimbAttachments;
import com.norlatix.body.LimbState;
import com.norlatix.client.mantis.MantisAnimation;
import com.norlatix.client.monowire.MonowireClient;
import com.norlatix.cyberware.ArmImplant;
import com.norlatix.cyberware.CyberwareSlots;
import com.norlatix.cyberware.ImplantColors;
import com.norlatix.cyberware.ImplantDisplay;
import com.norlatix.cyberware.PlayerData;
import com.norlatix.mantis.MantisState;
import com.norlatix.monowire.MonowireState;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Player state captured at one moment for later replay as an afterimage. */
record AfterimageSnapshot(
        AfterimageSnapshot.AfterimageHardware hardware,
        List<FrozenPlayerAnimation.Layer> animations,
        float mantisHeadFollow,
        AfterimageSnapshot.FrozenMonowires wires,
        Vec3 position,
        Vec3 velocity,
        float yaw,
        float yBodyRot,
        float yHeadRot,
        float pitch,
        Pose pose,
        float animationAge,
        float limbPosition,
        float limbSpeed,
        float attackAnim,
        float swimAmount,
        boolean swinging,
        InteractionHand swingingArm,
        boolean sneaking,
        boolean sprinting,
        boolean swimming,
        boolean fallFlying,
        boolean onGround,
        boolean usingItem,
        InteractionHand activeHand,
        int useItemRemaining,
        HumanoidArm mainArm,
        byte visibleModelParts,
        Map<EquipmentSlot, ItemStack> equipment,
        double xCloakO,
        double yCloakO,
        double zCloakO,
        double xCloak,
        double yCloak,
        double zCloak,
        float elytraRotX,
        float elytraRotY,
        float elytraRotZ,
        int color,
        float opacity,
        float createdAt) {
    /**
     * tickDelta is the partial tick used for every interpolated value below, including the source
     * position used for cloak rebasing.
     */
    static AfterimageSnapshot capture(
            final AbstractClientPlayer player,
            final Vec3 position,
            final int color,
            final float opacity,
            final float createdAt,
            final float tickDelta) {
        final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
        for (final EquipmentSlot slot : EquipmentSlot.values()) {
            // Copy equipment at capture time so later changes to the player don't show up.
            equipment.put(slot, player.getItemBySlot(slot).copy());
        }
        // Builds a bitmask by OR-ing the mask of each shown part, stored as a byte for the
        // entity-data field that apply writes.
        byte visibleParts = 0;
        for (final PlayerModelPart part : PlayerModelPart.values()) {
            if (player.isModelPartShown(part)) {
                visibleParts |= (byte) part.getMask();
            }
        }
        // The source position must be read at the same tickDelta as everything else so the cloak
        // offsets stay consistent.
        final Vec3 sourcePosition = player.getPosition(tickDelta);
        return new AfterimageSnapshot(
                AfterimageHardware.capture(player, tickDelta),
                FrozenPlayerAnimation.capture(player, tickDelta),
                MantisAnimation.headFollowWeight(player, tickDelta),
                FrozenMonowires.capture(side -> MonowireClient.snapshot(player, side, tickDelta)),
                position,
                player.getDeltaMovement(),
                Mth.rotLerp(tickDelta, player.yRotO, player.getYRot()),
                Mth.rotLerp(tickDelta, player.yBodyRotO, player.yBodyRot),
                Mth.rotLerp(tickDelta, player.yHeadRotO, player.yHeadRot),
                Mth.lerp(tickDelta, player.xRotO, player.getXRot()),
                player.getPose(),
                player.tickCount + tickDelta,
                player.walkAnimation.position(tickDelta),
                player.walkAnimation.speed(tickDelta),
                player.getAttackAnim(tickDelta),
                player.getSwimAmount(tickDelta),
                player.swinging,
                player.swingingArm,
                player.isShiftKeyDown(),
                player.isSprinting(),
                player.isSwimming(),
                player.isFallFlying(),
                player.onGround(),
                player.isUsingItem(),
                player.getUsedItemHand(),
                player.getUseItemRemainingTicks(),
                player.getMainArm(),
                visibleParts,
                Map.copyOf(equipment),
                position.x + (player.xCloakO - sourcePosition.x),
                position.y + (player.yCloakO - sourcePosition.y),
                position.z + (player.zCloakO - sourcePosition.z),
                position.x + (player.xCloak - sourcePosition.x),
                position.y + (player.yCloak - sourcePosition.y),
                position.z + (player.zCloak - sourcePosition.z),
                player.elytraRotX,
                player.elytraRotY,
                player.elytraRotZ,
                color,
                opacity,
                createdAt);
    }

    /** Hardware values that selectors and body models may read during the render call. */
    record AfterimageHardware(
            LimbState limbs,
            ArmImplant arms,
            ArmImplant leftArm,
            CyberwareSlots os,
            MonowireState monowire,
            MonowireState leftMonowire,
            boolean launcher,
            int shot,
            boolean rightLauncher,
            int rightShot,
            MantisState mantis,
            MantisState leftMantis,
            CyberLimbs frames,
            ImplantColors colors,
            ImplantDisplay display) {
        /**
         * Reads the same fifteen values, in the same order, that apply writes back. limbs and
         * frames come from the get helpers rather than getData.
         */
        static AfterimageHardware capture(final AbstractClientPlayer player, final float tick) {
            return new AfterimageHardware(
                    LimbAttachments.get(player),
                    player.getData(PlayerData.ARM_IMPLANT),
                    player.getData(PlayerData.ARM_IMPLANT_LEFT),
                    player.getData(PlayerData.OPERATING_SYSTEM),
                    player.getData(PlayerData.MONOWIRE_STATE),
                    player.getData(PlayerData.MONOWIRE_STATE_LEFT),
                    player.getData(PlayerData.LAUNCHER_DEPLOYED),
                    player.getData(PlayerData.LAUNCHER_SHOT),
                    player.getData(PlayerData.LAUNCHER_DEPLOYED_RIGHT),
                    player.getData(PlayerData.LAUNCHER_SHOT_RIGHT),
                    player.getData(PlayerData.MANTIS_STATE),
                    player.getData(PlayerData.MANTIS_STATE_LEFT),
                    CyberLimbs.get(player),
                    player.getData(PlayerData.IMPLANT_COLORS),
                    player.getData(PlayerData.IMPLANT_DISPLAY));
        }

        /**
         * Each value goes back under the key it was read from; limbs and frames use the LIMBS and
         * FRAMES attachment keys that their get helpers read.
         */
        void apply(final AbstractClientPlayer player) {
            player.setData(LimbAttachments.LIMBS, limbs);
            player.setData(PlayerData.ARM_IMPLANT, arms);
            player.setData(PlayerData.ARM_IMPLANT_LEFT, leftArm);
            player.setData(PlayerData.OPERATING_SYSTEM, os);
            player.setData(PlayerData.MONOWIRE_STATE, monowire);
            player.setData(PlayerData.MONOWIRE_STATE_LEFT, leftMonowire);
            player.setData(PlayerData.LAUNCHER_DEPLOYED, launcher);
            player.setData(PlayerData.LAUNCHER_SHOT, shot);
            player.setData(PlayerData.LAUNCHER_DEPLOYED_RIGHT, rightLauncher);
            player.setData(PlayerData.LAUNCHER_SHOT_RIGHT, rightShot);
            player.setData(PlayerData.MANTIS_STATE, mantis);
            player.setData(PlayerData.MANTIS_STATE_LEFT, leftMantis);
            player.setData(CyberLimbs.FRAMES, frames);
            player.setData(PlayerData.IMPLANT_COLORS, colors);
            player.setData(PlayerData.IMPLANT_DISPLAY, display);
        }
    }

    /**
     * Side-keyed: a hand that has no wire snapshot is simply absent from the map.
     */
    record FrozenMonowires(Map<HumanoidArm, MonowireClient.WireSnapshot> sides) {
        /**
         * Map.copyOf throws on null keys or values, so capture drops null snapshots before
         * construction.
         */
        FrozenMonowires {
            // Copy so the caller's map is not retained.
            sides = Map.copyOf(sides);
        }

        /**
         * The function is called once per arm; arms for which it returns null are left out of the
         * map.
         */
        static FrozenMonowires capture(
                final Function<HumanoidArm, MonowireClient.WireSnapshot> capture) {
            final EnumMap<HumanoidArm, MonowireClient.WireSnapshot> sides = new EnumMap<>(HumanoidArm.class);
            for (final HumanoidArm side : HumanoidArm.values()) {
                final MonowireClient.WireSnapshot snapshot = capture.apply(side);
                if (snapshot != null) {
                    sides.put(side, snapshot);
                }
            }
            return new FrozenMonowires(sides);
        }

        /**
         * Wire points for every side that has both a snapshot and a socket.
         */
        List<Vec3[]> points(final Map<HumanoidArm, Vec3> sockets, final Map<HumanoidArm, Vec3> grips) {
            // Output order follows HumanoidArm.values(); a missing grip is passed to
            // WireSnapshot.points as null, and the result is an unmodifiable list.
            final ArrayList<Vec3[]> wires = new ArrayList<>();
            for (final HumanoidArm side : HumanoidArm.values()) {
                final MonowireClient.WireSnapshot snapshot = this.sides.get(side);
                final Vec3 socket = sockets.get(side);
                // A side with a wire snapshot but no socket is skipped, so it yields no points.
                if (snapshot != null && socket != null) {
                    wires.add(snapshot.points(socket, grips.get(side)));
                }
            }
            return List.copyOf(wires);
        }
    }
}
