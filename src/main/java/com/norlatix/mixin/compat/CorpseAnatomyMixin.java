/*
 * After the Corpse mod builds a corpse from a player's death, the player's functional limbs and
 * cyber frames are copied onto the corpse as attached data.
 */
package com.norlatix.mixin.compat;

import com.norlatix.body.CyberLimbs;
import com.norlatix.body.LimbAttachments;

import de.maxhenkel.corpse.corelib.death.Death;
import de.maxhenkel.corpse.entities.CorpseEntity;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A new corpse gets a snapshot of the dead player's functional limbs and cyber frames,
 * stored on the corpse itself.
 */
@Pseudo
@Mixin(targets = "de.maxhenkel.corpse.entities.CorpseEntity", remap = false)
public abstract class CorpseAnatomyMixin {

    @Inject(method = "createFromDeath", at = @At("RETURN"))
    private static void chrome$anatomy(Player player, Death death, CallbackInfoReturnable<CorpseEntity> cir) {
        CorpseEntity corpse = cir.getReturnValue();
        // createFromDeath may return null; nothing is attached in that case.
        if (corpse == null) return;
        // Runs at RETURN, so the data goes onto the finished corpse and is read from the player
        // passed to the factory.
        corpse.setData(LimbAttachments.LIMBS, LimbAttachments.functional(player));
        corpse.setData(CyberLimbs.FRAMES, CyberLimbs.get(player));
    }
}
