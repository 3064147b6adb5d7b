// Stand-in for NeoForge net.neoforged.neoforge.client.ClientHooks: client-side event firing and checks.
package net.neoforged.neoforge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ClientHooks {
    /**
     * Ignores the slot and the item's own hook; only a different item re-equips, unlike NeoForge.
     */
    public static boolean shouldCauseReequipAnimation(ItemStack from, ItemStack to, int slot) { return !ItemStack.isSameItem(from, to); }
    public static boolean renderSpecificFirstPersonHand(InteractionHand hand, PoseStack poseStack, MultiBufferSource buffers, int light, float partialTick, float pitch, float swing, float equip, ItemStack stack) {
        return NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack, buffers, light, partialTick, pitch, swing, equip, stack)).isCanceled();
    }
}
