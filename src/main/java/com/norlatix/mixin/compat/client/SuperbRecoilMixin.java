/*
 * Scales the camera kick from Superb Warfare's recoil handling by the local player's cyberware
 * recoil factor. Rotation is recorded before the original handler runs; afterwards, only the
 * factor's fraction of the change it made is kept.
 */
package com.norlatix.mixin.compat.client;

import com.norlatix.compat.guns.GunCyberware;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "com.atsuishio.superbwarfare.event.ClientEventHandler", remap = false)
public abstract class SuperbRecoilMixin {

    @WrapMethod(method = "handleGunRecoil")
    private void chrome$recoil(Operation<Void> original) {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) {
            original.call();
            return;
        }

        // Captured before the original call so that its rotation change can be measured.
        float x = p.getXRot();
        float y = p.getYRot();
        original.call();

        double strength = GunCyberware.recoil(p);

        // Interpolates from the old angle towards the new one; pitch 10 moved to 14 by the handler
        // with a factor of 0.5 ends at 12.
        p.setXRot(x + (p.getXRot() - x) * (float) strength);
        p.setYRot(y + (p.getYRot() - y) * (float) strength);
        // Matching the previous-tick rotation to the current one stops rendering from
        // interpolating between the unscaled and scaled angles.
        p.xRotO = p.getXRot();
        p.yRotO = p.getYRot();
    }

}
