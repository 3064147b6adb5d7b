/*
 * Registers a per-player animation layer for the syringe clips and lets other client code query
 * it. play finds the player's layer, records whether someone else is being injected, resets speed
 * modifiers and triggers the chosen clip. The query methods read that same controller and return
 * false or 0 when the layer is missing or idle. The other flag is the only state that play shares
 * with the queries.
 */
package com.norlatix.client.humanity;

import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.animation.PlayerRawAnimationBuilder;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;
import com.zigythebird.playeranim.api.PlayerAnimationFactory;
import com.zigythebird.playeranimcore.animation.layered.modifier.SpeedModifier;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonConfiguration;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.enums.PlayState;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Player animation layer that plays the syringe clips: injecting oneself or injecting someone else.
 */
public final class SyringeAnimation extends PlayerAnimationController {
    /**
     * The same key is used to register the layer and to look it up, so every method depends on it
     * staying identical.
     */
    private static final ResourceLocation ID = id("syringe");
    private static final FirstPersonConfiguration CONFIGURATION = new FirstPersonConfiguration()
            .setShowRightArm(true)
            .setShowLeftArm(true)
            .setShowRightItem(true)
            .setShowLeftItem(true);
    private boolean other;

    private SyringeAnimation(AbstractClientPlayer player) {
        // The state handler always continues, so only triggerAnimation starts playback.
        super(player, (controller, state, setter) -> PlayState.CONTINUE);
        setFirstPersonMode(FirstPersonMode.NONE);
        setFirstPersonConfiguration(CONFIGURATION);
    }

    public static void register() {
        // Registers the constructor as a factory, so each client player gets its own controller
        // under ID.
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(ID, 1200, SyringeAnimation::new);
    }

    static SyringeAnimation controller(AbstractClientPlayer player) {
        // Yields null when no layer exists under ID or it is of another type, and every caller
        // checks for that.
        return PlayerAnimationAccess.getPlayerAnimationLayer(player, ID) instanceof SyringeAnimation anim
                ? anim
                : null;
    }

    static void play(AbstractClientPlayer player, boolean other, boolean accelerated) {
        SyringeAnimation controller = controller(player);
        ResourceLocation clip = id(other ? "syringe_outself" : "syringe_self");
        // Skip silently when the layer or the clip is missing.
        if (controller == null || !PlayerAnimResources.hasAnimation(clip)) {
            return;
        }
        controller.other = other;
        // Clearing first stops a speed modifier left by an earlier accelerated play from carrying
        // into a normal one or stacking on top of it.
        controller.removeAllModifiers();
        if (accelerated) {
            // Accelerated injections play at double speed.
            controller.addModifierLast(new SpeedModifier(2.0F));
        }
        controller.triggerAnimation(PlayerRawAnimationBuilder.begin().thenPlay(clip).build());
    }

    static boolean active(AbstractClientPlayer player) {
        SyringeAnimation controller = controller(player);
        return controller != null && controller.isActive();
    }

    static boolean selfInjecting(AbstractClientPlayer player) {
        SyringeAnimation controller = controller(player);
        return controller != null && controller.isActive() && !controller.other;
    }

    /** Speed-scaled ticks into the current clip; 0 when inactive. */
    static float ticks(AbstractClientPlayer player, float partialTick) {
        SyringeAnimation controller = controller(player);
        if (controller == null || !controller.isActive()) {
            return 0;
        }
        // Raw ticks are scaled by the controller's speed; for example, 20 ticks at speed 2 gives
        // 40.
        return controller.getAnimationTicks() * controller.getAnimationSpeed();
    }

    /**
     * Drain progress of the current clip: 0 until tick 35, rising linearly to 1 at tick 80;
     * 0 when inactive.
     */
    static float drain(AbstractClientPlayer player) {
        SyringeAnimation controller = controller(player);
        if (controller == null || !controller.isActive()) {
            return 0;
        }
        float tick = controller.getAnimationTicks() * controller.getAnimationSpeed();
        // Tick 35 gives 0, tick 57.5 gives 0.5 and tick 80 gives 1; earlier ticks clamp to 0 and
        // later ones to 1.
        return Mth.clamp((tick - 35) / 45f, 0, 1);
    }

    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("norlatix", name);
    }
}
