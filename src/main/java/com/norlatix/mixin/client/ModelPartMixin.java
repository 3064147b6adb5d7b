/*
 * Injects at the head of ModelPart.render. When LimbRenderContext has a rule for this part, the
 * vanilla draw is cancelled and chrome$drawLimb draws instead. The mixin also implements
 * LimbRenderContext.Part, so a ModelPart cast to that interface can be drawn with a given rule,
 * cube list and child collection. Within one part, each cube is drawn by a single renderer chosen
 * by the rule's flags. Children go through their own render call, so each child gets its own rule
 * lookup.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.body.ClippedLimbRenderer;
import com.norlatix.client.body.LimbRenderContext;
import com.norlatix.client.launcher.LauncherForearmCutout;
import com.norlatix.client.mantis.MantisForearmCutout;
import com.norlatix.client.monowire.MonowireWristCutout;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replace a model part's draw with the implant limb draw whenever {@link LimbRenderContext}
 * has a rule for the part.
 */
@Mixin(value = ModelPart.class, priority = 200)
public abstract class ModelPartMixin implements LimbRenderContext.Part {

    /**
     * The private cube and child lists are shadowed so the head hook can hand them to
     * chrome$drawLimb.
     */
    @Shadow
    @Final
    private List<ModelPart.Cube> cubes;

    @Shadow
    @Final
    private Map<String, ModelPart> children;

    @Shadow
    public boolean visible;

    @Shadow
    public boolean skipDraw;

    @Shadow
    public abstract void translateAndRotate(PoseStack poseStack);

    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V", at = @At("HEAD"), cancellable = true)
    private void chrome$renderBiologicalPart(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color, CallbackInfo ci) {
        LimbRenderContext.Rule rule = LimbRenderContext.ruleFor((ModelPart) (Object) this);
        if (rule == null) {
            return; // no override: the vanilla draw
        }
        // Cancelling first means vanilla draws nothing for a part with a rule, even when the rule
        // hides it.
        ci.cancel();
        chrome$drawLimb(rule, cubes, children.values(), poseStack, buffer, light, overlay, color);
    }

    /** Draw this part's cubes and its children under one limb rule. */
    @Override
    public void chrome$drawLimb(LimbRenderContext.Rule rule, List<ModelPart.Cube> cubes, Collection<ModelPart> children,
                                PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        // A hidden rule or an invisible part draws nothing at all, children included.
        if (rule.hidden() || !visible) {
            return;
        }
        // Push and pop confine this part's transform so sibling parts are not offset; the finally
        // block pops even if a renderer throws.
        poseStack.pushPose();
        try {
            translateAndRotate(poseStack);
            // skipDraw suppresses only this part's own cubes; its children are still drawn.
            if (!skipDraw) {
                for (ModelPart.Cube cube : cubes) {
                    // The flags are checked first-match in this order: wrist, launcher, mantis,
                    // extendo. Stretch and retained length apply only when none of them is set.
                    if (rule.wristCutout()) {
                        MonowireWristCutout.render(cube, rule.leftWrist(), poseStack.last(), buffer, light, overlay, color);
                    } else if (rule.launcherCutout()) {
                        LauncherForearmCutout.render(cube, rule.leftWrist(), poseStack.last(), buffer, light, overlay, color);
                    } else if (rule.mantisCutout()) {
                        MantisForearmCutout.render(cube, poseStack.last(), buffer, light, overlay, color);
                    } else if (rule.extendoCutout()) {
                        // The retained length is 3 minus the cube's minY, so a cube starting at y
                        // = -2 keeps 5 units.
                        ClippedLimbRenderer.render(cube, 3.0F - cube.minY,
                                poseStack.last(), buffer, light, overlay, color);
                    } else if (rule.stretch() < 1.0F) {
                        ClippedLimbRenderer.stretched(cube, rule.stretch(), poseStack.last(), buffer, light, overlay, color);
                    } else {
                        ClippedLimbRenderer.render(cube, rule.retainedLength(), poseStack.last(), buffer, light, overlay, color);
                    }
                }
            }
            // Each child is drawn through the public render, so the head hook runs again and may
            // apply that child's own rule or the vanilla draw.
            for (ModelPart child : children) {
                child.render(poseStack, buffer, light, overlay, color);
            }
        } finally {
            poseStack.popPose();
        }
    }
}
