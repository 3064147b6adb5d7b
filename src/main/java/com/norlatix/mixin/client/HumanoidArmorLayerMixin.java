/*
 * Routes player armor rendering through LimbRenderContext. Each armor piece drawn for a Player
 * runs inside a context opened with that player and the armor model, and the context closes when
 * the piece is done; other entities render unchanged. The armor-model hook also passes any
 * HumanoidModel it returns for a player to LimbRenderContext.addArmorModel.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.body.LimbRenderContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(HumanoidArmorLayer.class)
public abstract class HumanoidArmorLayerMixin {

    /**
     * Wraps the whole method, so the context stays open for everything the vanilla body does for
     * this piece.
     */
    @WrapMethod(method = "renderArmorPiece(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/EquipmentSlot;ILnet/minecraft/client/model/HumanoidModel;FFFFFF)V")
    private void chrome$armorLimbs(
            PoseStack stack,
            MultiBufferSource buffers,
            LivingEntity entity,
            EquipmentSlot slot,
            int light,
            HumanoidModel<?> model,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            Operation<Void> original
    ) {
        if (entity instanceof Player player) {
            // try-with-resources closes the context even if the original render throws.
            try (LimbRenderContext ignored = LimbRenderContext.open(player, model, true)) {
                original.call(stack, buffers, entity, slot, light, model, limbSwing, limbSwingAmount,
                        partialTick, ageInTicks, netHeadYaw, headPitch);
            }
        } else {
            original.call(stack, buffers, entity, slot, light, model, limbSwing, limbSwingAmount,
                    partialTick, ageInTicks, netHeadYaw, headPitch);
        }
    }

    /**
     * Runs at RETURN, so it sees the model the hook finally chose, which may differ from the
     * original argument. Only HumanoidModel results for players are registered.
     */
    @Inject(method = "getArmorModelHook", at = @At("RETURN"))
    private void chrome$customHumanoidArmor(
            LivingEntity entity,
            ItemStack stack,
            EquipmentSlot slot,
            HumanoidModel<?> original,
            CallbackInfoReturnable<Model> cir
    ) {
        if (entity instanceof Player && cir.getReturnValue() instanceof HumanoidModel<?> model) {
            LimbRenderContext.addArmorModel(model);
        }
    }
}
