/*
 * Applies to two Superb Warfare classes at once and cancels shots at their entry points when a
 * player's main hand can't fire. The gun-data hook cancels either shoot overload at its head for a
 * player shooter. The network hook cancels handling of the client's fire key message when the
 * sender is a server player. Shooters that aren't players pass through untouched.
 */
package com.norlatix.mixin.compat;

import com.norlatix.compat.guns.GunCyberware;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blocks Superb Warfare shots from players whose main hand can't fire.
 */
@Pseudo
@Mixin(targets = {"com.atsuishio.superbwarfare.data.gun.GunData",
        "com.atsuishio.superbwarfare.network.message.send.FireKeyMessage"}, remap = false)
public abstract class SuperbShotMixin {

    /**
     * Both shoot() overloads of GunData.
     */
    @Inject(method = {"shoot(Lnet/minecraft/world/entity/Entity;DZLjava/util/UUID;)V", "shoot(Lnet/minecraft/world/entity/Entity;DZLjava/util/UUID;Lnet/minecraft/world/phys/Vec3;)V"},
            at = @At("HEAD"), cancellable = true)
    private void chrome$shot(CallbackInfo ci, @Local(argsOnly = true) Entity shooter) {
        // The shooter is taken from the method's arguments by type, so one handler fits both
        // overloads even though their parameter lists differ.
        if (shooter instanceof Player p && !GunCyberware.canFire(p, InteractionHand.MAIN_HAND)) ci.cancel();
    }

    /**
     * The fire key message sent from the client.
     */
    @Inject(method = "handler", at = @At("HEAD"), cancellable = true)
    private void chrome$fireKey(IPayloadContext context, CallbackInfo ci) {
        // Because the cancel happens at HEAD, none of the message handler's body runs for that
        // player.
        if (context.player() instanceof ServerPlayer player && !GunCyberware.canFire(player, InteractionHand.MAIN_HAND)) {
            ci.cancel();
        }
    }
}
