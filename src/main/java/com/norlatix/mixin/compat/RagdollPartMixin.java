/*
 * Adds limb data to a ragdoll part block entity after either of its two configure overloads
 * finishes. The player overload hands its player straight to the shared snapshot. The profile
 * overload first looks the player up by the profile's UUID in the block's level, and skips the
 * snapshot when there is no level or no such player. The snapshot writes the player's functional
 * missing-limb mask and the part's chrome flag into the block entity's persistent data, then marks
 * the block entity changed.
 */
package com.norlatix.mixin.compat;

import com.norlatix.body.BodyPart;
import com.norlatix.body.CyberLimbs;
import com.norlatix.body.LimbAttachments;
import com.norlatix.body.LimbState;
import com.mojang.authlib.GameProfile;

import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stamps a configured ragdoll part with the player's missing-limb mask and
 * whether the part's limb is chrome.
 */
@Pseudo
@Mixin(targets = "dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity",
        remap = false)
public abstract class RagdollPartMixin {

    @Inject(method = "configure(Ldev/leo/sableplayerragdoll/block/entity/RagdollPartBlockEntity$BodyPart;Lnet/minecraft/world/entity/player/Player;)V",
            at = @At("TAIL"))
    private void chrome$player(RagdollPartBlockEntity.BodyPart part, Player player, CallbackInfo ci) {
        chrome$snapshot(part, player);
    }

    /**
     * The profile carries only an identity, so the player has to be found in the block's own level
     * before anything can be stamped.
     */
    @Inject(method = "configure(Ldev/leo/sableplayerragdoll/block/entity/RagdollPartBlockEntity$BodyPart;Lcom/mojang/authlib/GameProfile;)V",
            at = @At("TAIL"))
    private void chrome$profile(RagdollPartBlockEntity.BodyPart part, GameProfile profile, CallbackInfo ci) {
        BlockEntity block = (BlockEntity) (Object) this;

        if (block.getLevel() != null) {
            Player player = block.getLevel().getPlayerByUUID(profile.getId());

            if (player != null) chrome$snapshot(part, player);
        }
    }

    private void chrome$snapshot(RagdollPartBlockEntity.BodyPart part, Player player) {
        BlockEntity block = (BlockEntity) (Object) this;

        LimbState state = LimbAttachments.functional(player);
        // TORSO maps to BODY, and every other part is looked up by its exact enum name, so valueOf
        // throws for any part name that has no matching BodyPart constant.
        BodyPart limb = part == RagdollPartBlockEntity.BodyPart.TORSO ? BodyPart.BODY : BodyPart.valueOf(part.name());

        CompoundTag tag = block.getPersistentData();

        tag.putInt("ChromeMissing", state.missingMask());
        tag.putBoolean("ChromeFrame", CyberLimbs.chrome(player, limb));
        // setChanged flags the block entity as modified so the new persistent data gets saved.
        block.setChanged();
    }
}
