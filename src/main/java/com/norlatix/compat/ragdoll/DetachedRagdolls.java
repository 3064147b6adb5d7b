/*
 * Spawns a loose ragdoll limb by placing one ragdoll-part block at a free spot above the player
 * and assembling it into its own Sable sub-level. The sub-level is then rotated and moved so its
 * center sits on the requested point, pushed, and linked to a new detached-limb entity. A runtime
 * or linkage failure inside the try removes any assembled sub-level and reports false. Once a
 * staging spot is found, the finally block clears a leftover staging block on every exit path.
 */
package com.norlatix.compat.ragdoll;

import com.norlatix.Norlatix;
import com.norlatix.body.BodyPart;
import com.norlatix.body.DetachedLimb;
import com.norlatix.surgery.SurgerySeat;

import dev.leo.sableplayerragdoll.block.RagdollBlocks;
import dev.leo.sableplayerragdoll.block.RagdollPartBlock;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Creates free, unconstrained ragdoll limb pieces backed by Sable sub-levels.
 */
public final class DetachedRagdolls {

    /**
     * Spawns a ragdoll {@code part} at {@code position}, converted to world
     * coordinates if it lies inside a sub-level. {@code cyber} is recorded in
     * the ragdoll-part block entity's persistent data. Returns false if the
     * piece couldn't be spawned.
     */
    public static boolean spawn(Player player, BodyPart part, boolean cyber, ItemStack item, Vec3 position) {
        if (!(player.level() instanceof ServerLevel level)) {
            return false;
        }
        SubLevel ship = Sable.HELPER.getContaining(level, position);
        // A point inside a ship is in that ship's local frame, so it is mapped to world space;
        // with no containing ship it is already a world position.
        Vec3 worldSpawn = ship == null ? position : ship.logicalPose().transformPosition(position);

        // Find a free, loaded block above the player to seed the single-block sub-level.
        BlockPos staging = null;
        // Checks seven heights, two to eight blocks up, and takes the first that is in bounds,
        // loaded, empty and has no block entity.
        for (int above = 2; above <= 8; above++) {
            BlockPos candidate = player.blockPosition().above(above);
            if (level.isInWorldBounds(candidate)
                    && level.hasChunkAt(candidate)
                    && level.isEmptyBlock(candidate)
                    && level.getBlockEntity(candidate) == null) {
                staging = candidate;
                break;
            }
        }
        if (staging == null) {
            return false;
        }
        ServerSubLevel sub = null;
        try {
            // BODY maps to TORSO; other parts must share a constant name with the ragdoll enum, or
            // valueOf throws IllegalArgumentException, which the catch below turns into false.
            RagdollPartBlockEntity.BodyPart rp = RagdollPartBlockEntity.BodyPart.valueOf(part == BodyPart.BODY ? "TORSO" : part.name());
            level.setBlock(staging, RagdollBlocks.ragdollPartDefaultState().setValue(RagdollPartBlock.BODY_PART, rp), Block.UPDATE_CLIENTS);
            // Returning here still runs the finally block, so the placed block is cleared.
            if (!(level.getBlockEntity(staging) instanceof RagdollPartBlockEntity block)) {
                return false;
            }

            block.configure(rp, player.getGameProfile());
            block.getPersistentData().putBoolean("ChromeDetached", true);
            block.getPersistentData().putBoolean("ChromeFrame", cyber);
            block.getPersistentData().putInt("ChromeMissing", 0);
            block.setChanged();

            Set<BlockPos> blocks = Set.of(staging);
            sub = SubLevelAssemblyHelper.assembleBlocks(level, staging, blocks, BoundingBox3i.from(blocks));
            // A null or already removed sub-level means assembly failed; nothing needs tearing
            // down.
            if (sub == null || sub.isRemoved()) {
                return false;
            }
            sub.getPlot().updateBoundingBox();

            // Rotate the pose first, then shift it so the piece's rotated
            // center lands on the spawn point.
            Pose3d pose = sub.logicalPose();
            // rotationY replaces the orientation outright, so the optional recline and the ship's
            // rotation are layered on in this order.
            pose.orientation().rotationY(Math.toRadians(-player.yBodyRot));
            if (player.getVehicle() instanceof SurgerySeat seat) {
                pose.orientation().rotateX(Math.toRadians(seat.recline(1.0F)));
            }
            if (ship != null) {
                pose.orientation().premul(ship.logicalPose().orientation());
            }
            // The center is measured only after rotation. Example: spawn (10, 65, 10) and rotated
            // center (10.5, 70.5, 9.5) give offset (-0.5, -5.5, 0.5).
            Vec3 rotatedCenter = pose.transformPosition(Vec3.atCenterOf(sub.getPlot().getCenterBlock()));
            Vec3 offset = worldSpawn.subtract(rotatedCenter);
            pose.position().add(offset.x, offset.y, offset.z);
            // The edited pose is pushed to the physics body before the last pose and global bounds
            // are refreshed from it.
            RigidBodyHandle.of(sub).teleport(pose.position(), pose.orientation());
            sub.updateLastPose();
            sub.forceUpdateGlobalBounds();

            // Keeps the player's horizontal motion plus a small lift; parts whose names start with
            // LEFT spin at +0.6 around z and all others at -0.6.
            RigidBodyHandle.of(sub).addLinearAndAngularVelocity(
                    new Vector3d(player.getDeltaMovement().x, 0.12D, player.getDeltaMovement().z),
                    new Vector3d(0.8, 0.3, part.name().startsWith("LEFT") ? 0.6 : -0.6));

            DetachedLimb limb = DetachedLimb.TYPE.get().create(level);
            if (limb == null) {
                // Throwing routes to the catch, which removes the sub-level, so no physics piece
                // is left without its limb entity.
                throw new IllegalStateException("No detached-limb entity");
            }
            limb.configure(sub.getUniqueId(), item, worldSpawn);
            if (!level.addFreshEntity(limb)) {
                throw new IllegalStateException("Detached-limb entity rejected");
            }
            return true;
        } catch (RuntimeException | LinkageError ex) {
            if (sub != null && !sub.isRemoved()) {
                SubLevelContainer.getContainer(level).removeSubLevel(sub, SubLevelRemovalReason.REMOVED);
            }
            Norlatix.LOGGER.warn("Could not assemble detached {}: {}", part, ex.toString());
            return false;
        } finally {
            // Remove the staging block if it is still in the world.
            if (level.getBlockState(staging).is(RagdollBlocks.ragdollPart())) {
                level.setBlock(staging, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }
}
