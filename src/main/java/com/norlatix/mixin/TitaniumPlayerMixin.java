/*
 * Ties the titanium bone grid to the player's lifecycle by hooking vanilla save, load and
 * equipment-drop, each at TAIL so TitaniumBones acts after vanilla has finished with the tag or
 * the drops.
 */
package com.norlatix.mixin;

import com.norlatix.cyberware.TitaniumBones;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Saves and loads the titanium bone grid with the player's own data and drops it on death. */
@Mixin(Player.class)
public abstract class TitaniumPlayerMixin {
    /**
     * Writes into the same compound tag vanilla just filled, so the grid is saved with the rest of
     * the player data.
     */
    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void chrome$saveGrid(CompoundTag tag, CallbackInfo ci) {
        TitaniumBones.save((Player) (Object) this, tag);
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void chrome$loadGrid(CompoundTag tag, CallbackInfo ci) {
        // Reads back from that tag after vanilla has loaded its own fields.
        TitaniumBones.load((Player) (Object) this, tag);
    }

    @Inject(method = "dropEquipment", at = @At("TAIL"))
    private void chrome$dropGrid(CallbackInfo ci) {
        // Runs after vanilla drops its equipment, so the grid is dropped alongside it.
        TitaniumBones.dropOnDeath((Player) (Object) this);
    }
}
