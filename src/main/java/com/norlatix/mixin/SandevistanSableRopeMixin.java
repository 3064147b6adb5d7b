/*
 * Reports each Rapier rope handle's attachments and its removal to SandevistanContraptions. Both
 * hooks run at method head, before Sable changes the rope, and pass this handle cast to
 * RopeHandle.
 */
package com.norlatix.mixin;

import com.norlatix.sandevistan.SandevistanContraptions;

import dev.ryanhcode.sable.api.physics.object.rope.RopeHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Vector3dc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports rope attachments and removals so Sandevistan can track bodies joined by ropes. */
@Pseudo
@Mixin(targets = "dev.ryanhcode.sable.physics.impl.rapier.rope.RapierRopeHandle", remap = false)
public abstract class SandevistanSableRopeMixin {
    @Inject(method = "setAttachment",
            at = @At("HEAD"))
    private void chrome$attach(RopeHandle.AttachmentPoint attachment, Vector3dc position,
            ServerSubLevel body, CallbackInfo ci) {
        // Fires before the attachment is stored, passing which end is being attached and the
        // sub-level body it attaches to.
        SandevistanContraptions.ropeAttached((RopeHandle) (Object) this, attachment, body);
    }

    @Inject(method = "remove",
            at = @At("HEAD"))
    private void chrome$remove(CallbackInfo ci) {
        // Fires at the start of remove, while the rope handle is still intact.
        SandevistanContraptions.ropeRemoved((RopeHandle) (Object) this);
    }
}
