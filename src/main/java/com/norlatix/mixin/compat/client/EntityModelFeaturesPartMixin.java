package com.norlatix.mixin.compat.client;

import com.norlatix.client.body.LimbRenderContext;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import traben.entity_model_features.models.parts.EMFModelPartCustom;
import traben.entity_model_features.models.parts.EMFModelPartVanilla;
import traben.entity_model_features.models.parts.EMFModelPartWithState;

/**
 * When a limb rule applies to an EMF model part, its render is replaced: the limb is drawn
 * from the part's first known state variant ({@code allKnownStateVariants}), with that
 * state's children plus the attached custom children.
 */
@Pseudo
@Mixin(targets = "traben.entity_model_features.models.parts.EMFModelPart", remap = false)
public abstract class EntityModelFeaturesPartMixin {

    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V",
            at = @At("HEAD"), cancellable = true)
    private void chrome$limbRule(PoseStack pose, VertexConsumer consumer, int packedLight,
                                 int packedOverlay, int color, CallbackInfo ci) {
        // A null rule means EMF's own render proceeds untouched.
        LimbRenderContext.Rule rule = LimbRenderContext.ruleFor((ModelPart) (Object) this);
        if (rule == null) {
            return;
        }

        // Cancelled before drawing, so EMF's render never runs for a part that has a rule.
        ci.cancel();
        // A rule must only match parts backed by EMFModelPartVanilla. The cast throws for any
        // other EMF part.
        EMFModelPartVanilla self = (EMFModelPartVanilla) (Object) this;
        // The part needs at least one known state variant. An empty list throws here.
        EMFModelPartWithState.EMFModelState home = self.allKnownStateVariants.get(0);

        // Custom children marked as attached are drawn along with this limb.
        ArrayList<ModelPart> children = new ArrayList<>(home.variantChildren().values());
        // The children go into a fresh list, so adding attached custom parts leaves the state's
        // own child map as it was.
        for (ModelPart child : self.getAllEMFCustomChildren()) {
            if (child instanceof EMFModelPartCustom custom && custom.attach) {
                children.add(child);
            }
        }

        ((LimbRenderContext.Part) this).chrome$drawLimb(rule, home.cuboids(), children,
                pose, consumer, packedLight, packedOverlay, color);
    }
}
