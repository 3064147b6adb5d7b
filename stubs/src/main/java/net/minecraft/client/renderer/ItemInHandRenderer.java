// Stand-in for the host class net.minecraft.client.renderer.ItemInHandRenderer (not served by any registry): first-person hands; draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource buffers, int light) {}
    /**
     * Always both hands here; the game picks hands from the items held and in use.
     */
    public static HandRenderSelection evaluateWhichHandsToRender(LocalPlayer player) { return HandRenderSelection.RENDER_BOTH_HANDS; }

    public enum HandRenderSelection {
        RENDER_BOTH_HANDS, RENDER_MAIN_HAND_ONLY, RENDER_OFF_HAND_ONLY;

        public static HandRenderSelection onlyForHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? RENDER_MAIN_HAND_ONLY : RENDER_OFF_HAND_ONLY; }
    }
}
