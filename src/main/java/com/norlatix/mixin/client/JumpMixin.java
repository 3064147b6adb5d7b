/*
 * Adds implant jumps to the local player's movement tick, right after input is read. With
 * fortified ankles active, pressing jump starts a charge that holds back the vanilla jump, and
 * releasing it may launch the player upward. Otherwise, reinforced tendons allow one mid-air jump
 * per landing. Presses, launches and releases are reported to the server as JumpInput action
 * numbers, and the previous jump key state is kept so press and release edges can be detected.
 */
package com.norlatix.mixin.client;

import com.norlatix.config.ImplantSettings;
import com.norlatix.cyberware.FortifiedJumpState;
import com.norlatix.cyberware.GorillaBleeding;
import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.ImplantPackets;
import com.norlatix.cyberware.MovementImplants;
import com.norlatix.netrunning.Netrunning;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LocalPlayer.class)
public abstract class JumpMixin {

    /**
     * Jump key state from the previous tick, compared with held to find press and release edges.
     */
    @Unique private boolean chrome$jumpHeld;
    @Unique private final FortifiedJumpState chrome$ankles = new FortifiedJumpState();
    /** Mid-air second jump already spent. Starts spent until the player first touches the ground. */
    @Unique private boolean chrome$doubleUsed = true;

    @Inject(method = "aiStep",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/Input;tick(ZF)V", shift = At.Shift.AFTER))
    private void chrome$implantJump(CallbackInfo ci) {
        LocalPlayer p = (LocalPlayer) (Object) this;
        Minecraft mc = Minecraft.getInstance();
        boolean held = mc.screen == null && mc.options.keyJump.isDown();
        // Implant jumps are blocked while dead, bleeding, riding, flying, in water or lava,
        // climbing or gliding, or when bit 0 of the Netrunning flags is set.
        boolean could = p.isAlive() && !GorillaBleeding.active(p) && !p.isPassenger() && !p.getAbilities().flying
                && !p.isInWaterOrBubble() && (Netrunning.flags(p) & 1) == 0
                && !p.isInLava() && !p.onClimbable() && !p.isFallFlying();
        if (p.onGround()) chrome$doubleUsed = false;
        if (Implant.FORTIFIED_ANKLES.active(p) && could && mc.screen == null) {
            // Tensed ankles: cancel the vanilla jump while we tense, then launch on release.
            if (held && !chrome$jumpHeld) {
                // Only the press edge starts a charge, and action 1 reports that start.
                chrome$ankles.press(p.onGround());
                send(1);
            }
            chrome$ankles.tick(p.onGround());
            // Clearing input.jumping after the input tick stops the vanilla jump for as long as
            // the charge lasts.
            if (chrome$ankles.charging()) p.input.jumping = false;
            if (!held && chrome$jumpHeld) {
                double launch = chrome$ankles.release(p.onGround());
                if (launch > 0) {
                    send(2);
                    // Vertical velocity is replaced rather than added to, and fall distance is
                    // reset, so earlier falling is not carried into the launch.
                    p.setDeltaMovement(p.getDeltaMovement().x, launch, p.getDeltaMovement().z);
                    p.setOnGround(false);
                    p.fallDistance = 0;
                } else {
                    send(3);
                }
            }
        } else {
            // Leaving the ankle branch mid-charge, for example when the implant goes inactive or
            // the player enters water, cancels the charge and sends release action 3.
            if (chrome$ankles.held()) { chrome$ankles.cancel(); send(3); }
            if (held && !chrome$jumpHeld && could && !p.onGround()
                    && !chrome$doubleUsed && Implant.REINFORCED_TENDONS.active(p)) {
                chrome$doubleUsed = true;
                send(0);
                // The boost sets the vertical speed directly, taken from the configured
                // double-jump strength with MovementImplants.DOUBLE_JUMP as the default.
                double boost = ImplantSettings.stat("reinforced_tendons", "double_jump_strength", MovementImplants.DOUBLE_JUMP);
                p.setDeltaMovement(p.getDeltaMovement().x, boost, p.getDeltaMovement().z);
                p.fallDistance = 0;
            } else if (chrome$jumpHeld && !held) {
                send(3);
            }
        }
        chrome$jumpHeld = held;
    }

    @Unique
    private static void send(int action) {
        PacketDistributor.sendToServer(new ImplantPackets.JumpInput(action));
    }
}
