package com.norlatix.client.compat;

import com.norlatix.client.body.LimbRenderContext;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.neoforged.fml.ModList;

/**
 * With SkinLayers3D present, restores each outer skin layer's visibility from the
 * player's model-part settings wherever a limb rule applies to it and does not hide it.
 */
public final class SkinLayersClient {
    /**
     * Checked once, when the class loads.
     */
    public static final boolean LOADED = ModList.get().isLoaded("skinlayers3d");

    public static void flatRuledLayers(Player player, PlayerModel<?> model) {
        // For spectators every layer keeps whatever visibility it already has.
        if (player.isSpectator()) return;
        flat(player, model.hat, PlayerModelPart.HAT);
        flat(player, model.jacket, PlayerModelPart.JACKET);
        flat(player, model.leftSleeve, PlayerModelPart.LEFT_SLEEVE);
        flat(player, model.rightSleeve, PlayerModelPart.RIGHT_SLEEVE);
        flat(player, model.leftPants, PlayerModelPart.LEFT_PANTS_LEG);
        flat(player, model.rightPants, PlayerModelPart.RIGHT_PANTS_LEG);
    }

    private static void flat(Player player, ModelPart layer, PlayerModelPart part) {
        var rule = LimbRenderContext.ruleFor(layer);
        // Only layers with a rule that does not hide them are reset from the player's settings.
        // Layers with no rule, or a hiding rule, are left unchanged.
        if (rule != null && !rule.hidden()) layer.visible = player.isModelPartShown(part);
    }
}
