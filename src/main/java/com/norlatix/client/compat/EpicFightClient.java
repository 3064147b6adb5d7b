package com.norlatix.client.compat;

import net.minecraft.world.entity.player.Player;

import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.client.event.types.render.ValidatePlayerModelEvent;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.config.ClientConfig;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/**
 * Epic Fight bridge: stops Epic Fight's player model from rendering while the player needs the
 * vanilla model.
 */
public final class EpicFightClient {

    public static void register() {
        EpicFightClientEventHooks.Render.VALIDATE_PLAYER_MODEL_TO_RENDER.registerEvent(rawEvent -> {
            // The listener receives the raw type, so it is cast through Object to reach the event.
            ValidatePlayerModelEvent event = (ValidatePlayerModelEvent) (Object) rawEvent;

            // Never turns rendering back on. An event another listener already cancelled is left
            // alone.
            if (!event.getShouldRender() || !CompatHands.needsVanillaModel((Player) event.getPlayerPatch().getOriginal())) {
                return;
            }

            event.setShouldRender(false);
        });
    }

    /** Whether Epic Fight draws the first-person hands with its animated model. */
    public static boolean ownsFirstPersonHands() {
        LocalPlayerPatch player = EpicFightCapabilities.getCachedLocalPlayerPatch();
        // All three must hold: a cached patch, Epic Fight mode on, and the animated first-person
        // model enabled.
        return player != null && player.isEpicFightMode() && ClientConfig.enableAnimatedFirstPersonModel;
    }
}
