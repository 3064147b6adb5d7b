package com.norlatix.client.surgery;

import com.norlatix.surgery.SurgeryBlocks;
import com.norlatix.surgery.SurgeryChairBlock;
import com.norlatix.surgery.SurgeryChairBlockEntity;
import com.norlatix.surgery.SurgerySeat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client side of surgery: registers the seat and chair renderers, updates the surgery animations every
 * tick, and keeps the camera in third person while the local player's seat is busy.
 */
public final class SurgeryClient {
    /** Whether this class switched the camera itself, so it never drops one the player put there. */
    private static boolean forcedThirdPerson;

    public static void register(IEventBus modBus) {
        SurgeryAnimation.register();
        modBus.addListener((EntityRenderersEvent.RegisterRenderers event) -> {
            // The seat entity draws nothing; the chair's block entity renderer draws the backrest.
            event.registerEntityRenderer(SurgeryBlocks.SEAT.get(), NoopRenderer::new);
            event.registerBlockEntityRenderer(SurgeryBlocks.CHAIR_ENTITY.get(), SurgeryChairRenderer::new);
        });
        modBus.addListener((ModelEvent.RegisterAdditional event) ->
            event.register(SurgeryChairRenderer.BACKREST));
        NeoForge.EVENT_BUS.addListener(SurgeryClient::tick);
    }

    private static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is updated while paused, so clips and the camera stay as they are.
        if (mc.level == null || mc.isPaused()) {
            return;
        }
        // Every player is updated, because other players in seats are animated too. Repeat calls
        // within one entity tick are ignored by update.
        for (AbstractClientPlayer player : mc.level.players()) {
            SurgeryAnimation.update(player);
        }
        camera(mc);
    }

    /**
     * Forces third person while the local player's seat is busy, and goes back to first person afterwards
     * if this class forced the change.
     */
    private static void camera(Minecraft mc) {
        boolean operating = mc.player != null
            && mc.player.getVehicle() instanceof SurgerySeat seat && seat.busy();

        // The camera is only switched from first person. If the player already chose third person,
        // the flag stays false and nothing is undone later. A player who switches back to first
        // person during the operation is forced out again on the next tick.
        if (operating && mc.options.getCameraType().isFirstPerson()) {
            setCamera(mc, CameraType.THIRD_PERSON_BACK);
            forcedThirdPerson = true;
        } else if (!operating && forcedThirdPerson) {
            // The flag is cleared in every case. First person is restored only when the camera is
            // still away from it, so a manual switch is not repeated.
            forcedThirdPerson = false;
            if (!mc.options.getCameraType().isFirstPerson()) {
                setCamera(mc, CameraType.FIRST_PERSON);
            }
        }
    }

    /**
     * Sets the camera type, refreshing the entity post effect when switching between first and third
     * person, and marks the level renderer for an update.
     */
    private static void setCamera(Minecraft mc, CameraType type) {
        CameraType previous = mc.options.getCameraType();
        mc.options.setCameraType(type);
        // The entity post effect follows the camera entity in first person and is cleared in
        // third. It is only refreshed when that side changes.
        if (previous.isFirstPerson() != type.isFirstPerson()) {
            mc.gameRenderer.checkEntityPostEffect(type.isFirstPerson() ? mc.getCameraEntity() : null);
        }
        mc.levelRenderer.needsUpdate();
    }

    /**
     * Degrees the chair's backrest is reclined for this seat. Read once per frame in
     * {@link SurgeryChairRenderer}.
     */
    public static float degrees(SurgerySeat seat, float partialTick) {
        return seat.recline(partialTick);
    }

    /**
     * Draws the chair's backrest pitched about its hinge with the seat.
     */
    public static class SurgeryChairRenderer implements BlockEntityRenderer<SurgeryChairBlockEntity> {
        public static final ModelResourceLocation BACKREST = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("norlatix", "block/surgery_chair_backrest"));

        /** Where the backrest meets the seat, in block space, before the facing and pitch are applied. */
        private static final float HINGE_Y = 10f / 16f;
        private static final float HINGE_Z = 0f;

        public SurgeryChairRenderer(BlockEntityRendererProvider.Context context) {
        }

        @Override
        public void render(SurgeryChairBlockEntity chair, float partialTick, PoseStack stack,
            MultiBufferSource buffers, int light, int overlay) {
            BlockState state = chair.getBlockState();
            if (!(state.getBlock() instanceof SurgeryChairBlock)) {
                // The block is no longer a surgery chair.
                return;
            }

            SurgerySeat seat = chair.seat();
            // A chair with no seat uses its own recline.
            float degrees = seat == null ? chair.recline(partialTick) : SurgeryClient.degrees(seat, partialTick);

            // Turn the backrest to the chair's facing before pitching it about the hinge.
            float yRot = (state.getValue(SurgeryChairBlock.FACING).toYRot() + 180f) % 360f;

            stack.pushPose();
            // The pose stack applies the later rotation to the vertices first. The backrest is
            // therefore pitched about its hinge in model space, then turned to the facing around
            // the block centre. Swapping the two would move the hinge.
            stack.rotateAround(Axis.YP.rotationDegrees(-yRot), 0.5f, 0.5f, 0.5f);
            stack.rotateAround(Axis.XN.rotationDegrees(degrees), 0.5f, HINGE_Y, HINGE_Z);

            ModelBlockRenderer model = Minecraft.getInstance().getBlockRenderer().getModelRenderer();
            VertexConsumer buffer = buffers.getBuffer(RenderType.cutout());
            BakedModel backrest = Minecraft.getInstance().getModelManager().getModel(BACKREST);
            model.renderModel(stack.last(), buffer, state, backrest, 1f, 1f, 1f,
                light, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, RenderType.cutout());

            stack.popPose();
        }

        @Override
        public AABB getRenderBoundingBox(SurgeryChairBlockEntity chair) {
            // The bounds are widened by 2 so the reclined backrest, which reaches outside its
            // block, is not culled.
            return new AABB(chair.getBlockPos()).inflate(2.0);
        }
    }
}
