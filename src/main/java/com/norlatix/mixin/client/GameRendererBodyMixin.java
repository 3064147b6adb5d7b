/*
 * Re-runs crosshair targeting after vanilla picking so that other players are hit through their
 * BodyHitboxes shapes rather than their bounding boxes. It first finds the nearest blocking
 * distance, from the block pick and from any non-player entity vanilla chose. It then raycasts the
 * body boxes of nearby players and keeps the closest hit that is not behind that distance. A body
 * hit overwrites hitResult and crosshairPickEntity; with no body hit, a vanilla player pick falls
 * back to the block pick.
 */
package com.norlatix.mixin.client;

import com.norlatix.body.hitbox.BodyBox;
import com.norlatix.body.hitbox.BodyHitboxes;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class GameRendererBodyMixin {

    @Shadow
    @Final
    private Minecraft minecraft;

    @Inject(method = "pick", at = @At("TAIL"))
    private void chrome$bodyPicking(float partialTick, CallbackInfo ci) {
        // Skipped when there is no level or player, or while viewing through another entity,
        // because the ray starts at the local player's eye.
        if (minecraft.level == null || minecraft.player == null || minecraft.getCameraEntity() != minecraft.player)
            return;

        double range = minecraft.player.entityInteractionRange();
        Vec3 eye = minecraft.player.getEyePosition(partialTick);
        Vec3 end = eye.add(minecraft.player.getViewVector(partialTick).scale(range));

        HitResult vanilla = minecraft.hitResult;
        HitResult block = minecraft.player.pick(range, partialTick, false);
        // On a miss, nearest stays at infinity, so any body hit can win.
        double nearest = block.getType() == HitResult.Type.BLOCK
                ? eye.distanceTo(block.getLocation()) : Double.POSITIVE_INFINITY;
        // Players that vanilla picked are not counted as blockers; they are tested again against
        // their body boxes below.
        if (vanilla instanceof EntityHitResult hit && !(hit.getEntity() instanceof Player)) {
            nearest = Math.min(nearest, eye.distanceTo(hit.getLocation()));
        }

        EntityHitResult best = null;
        for (Player player : minecraft.level.getEntitiesOfClass(
                Player.class,
                new AABB(eye, end).inflate(1.25),
                p -> p != minecraft.player && !p.isSpectator() && p.isPickable())) {
            Optional<BodyBox.Hit> hit = BodyHitboxes.raycast(player, eye, end, 0.0);
            // The 1.0e-5 slack lets a hit at the blocker's distance still win: with a block at
            // 3.0, a body hit at 3.000005 is accepted. Each accepted hit lowers nearest, so the
            // closest player wins.
            if (hit.isPresent() && hit.get().distance() <= nearest + 1.0e-5) {
                nearest = hit.get().distance();
                best = new EntityHitResult(player, hit.get().point());
            }
        }
        if (best != null) {
            minecraft.hitResult = best;
            minecraft.crosshairPickEntity = best.getEntity();
        } else if (vanilla instanceof EntityHitResult hit && hit.getEntity() instanceof Player) {
            minecraft.hitResult = block;
            minecraft.crosshairPickEntity = null;
        }
    }
}
