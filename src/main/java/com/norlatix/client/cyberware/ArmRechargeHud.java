/*
 * Draws a pair of crosshair meters, one per arm, in place of vanilla's attack indicator whenever
 * any cyber arm is deployed. draw checks for the crosshair layer and the hide conditions, then
 * passes ARM_RECHARGE to HudLayout.draw. meters paints the sprites and returns their bounding box.
 * For each arm, an active charge takes precedence over recharge progress, which takes precedence
 * over vanilla attack strength on the bare main arm. tick stamps each charge's start in
 * CHARGE_START for charge to turn into a fill, and progress times recharge from the tick the
 * latest ARM_RECHARGE state object was first seen.
 */
package com.norlatix.client.cyberware;

import com.norlatix.client.hud.HudElement;
import com.norlatix.client.hud.HudLayout;
import com.norlatix.cyberware.ArmControls;
import com.norlatix.cyberware.ArmRecharge;
import com.norlatix.cyberware.GorillaCombat;
import com.norlatix.cyberware.PlayerData;
import com.norlatix.launcher.ProjectileLauncher;
import com.norlatix.mantis.MantisImplant;
import com.norlatix.mantis.MantisState;
import com.norlatix.monowire.MonowireCombat;
import com.norlatix.monowire.MonowireImplant;
import com.norlatix.monowire.MonowireState;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Per-arm recharge meters under the crosshair, standing in for vanilla's
 * attack indicator while a cyber arm is deployed. Part of the HUD editor's
 * movable layout.
 */
@EventBusSubscriber(modid = "norlatix", value = Dist.CLIENT)
public final class ArmRechargeHud {

    /**
     * Vanilla's own attack-indicator sprites, so the meters share the stock look.
     */
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.withDefaultNamespace("hud/crosshair_attack_indicator_background");
    private static final ResourceLocation PROGRESS =
            ResourceLocation.withDefaultNamespace("hud/crosshair_attack_indicator_progress");
    private static final ResourceLocation FULL =
            ResourceLocation.withDefaultNamespace("hud/crosshair_attack_indicator_full");

    /** Meter sprite size. */
    private static final int METER = 16;
    /** Vertical offset of the meters below the crosshair centre. */
    private static final int TOP = 9;
    /**
     * Fixed fill drawn for every arm in preview mode, where no player state is read.
     */
    private static final float PREVIEW_PROGRESS = 0.6F;

    /** The last recharge state seen and the client tick it arrived on. */
    private static ArmRecharge.State seen;
    private static int arrived;
    /** When each arm's charge pose began, -1 while none runs. */
    private static final int[] CHARGE_START = {-1, -1};

    /** Whether these meters stand in for vanilla's attack indicator. */
    public static boolean replacesVanilla(Player player) {
        // Handles a null player itself, so draw can call it before any null check.
        return player != null && ArmControls.anyDeployed(player);
    }

    /** Stamps the tick each arm's charge began. */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        for (HumanoidArm side : HumanoidArm.values()) {
            int slot = side.ordinal();
            // Any tick with no player or no charge running clears the stamp, so the next charge
            // starts fresh.
            if (player == null || chargeTicks(player, side) <= 0) {
                CHARGE_START[slot] = -1;
            } else if (CHARGE_START[slot] < 0 || CHARGE_START[slot] > player.tickCount) {
                CHARGE_START[slot] = player.tickCount;
            }
        }
    }

    /** Charge fill for the arm; -1 when none runs. */
    public static float charge(Player player, HumanoidArm side, float partialTick) {
        int full = chargeTicks(player, side);
        int slot = side.ordinal();
        // Also -1 in the gap between a charge starting and the next tick event stamping it.
        if (full <= 0 || CHARGE_START[slot] < 0) {
            return -1F;
        }
        // Example: with a full of 20 ticks, a start of 100, tickCount 110 and partialTick 0.5, the
        // fill is 10.5 / 20 = 0.525; it never exceeds 1.
        return Math.min(1F, (player.tickCount - CHARGE_START[slot] + partialTick) / full);
    }

    /** Charge length in ticks for the arm's current action, 0 when none. */
    private static int chargeTicks(Player player, HumanoidArm side) {
        // The first match wins, in the order gorilla, launcher, mantis, monowire; mantis and
        // monowire count only while their action is CHARGE.
        if (GorillaCombat.deployed(player, side) && GorillaCombat.state(player).charging(side)) {
            return GorillaCombat.CHARGE_TICKS;
        }
        if (ProjectileLauncher.chargeShown(player, side)) {
            return ProjectileLauncher.CHARGE_TICKS;
        }
        if (MantisImplant.deployed(player, side) && MantisImplant.state(player, side).action() == MantisState.CHARGE) {
            return MantisImplant.CHARGE_TICKS;
        }
        if (MonowireImplant.deployed(player, side) && MonowireImplant.state(player, side).action() == MonowireState.CHARGE) {
            return MonowireCombat.CHARGE_TICKS;
        }
        return 0;
    }

    @SubscribeEvent
    public static void draw(RenderGuiLayerEvent.Post event) {
        // Draws only after the vanilla crosshair layer.
        if (!event.getName().equals(VanillaGuiLayers.CROSSHAIR)) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (!replacesVanilla(player)) {
            return;
        }
        // Stays hidden while the GUI is hidden, the camera is not first person, the player is a
        // spectator, the attack indicator option is OFF or the debug screen is open; any other
        // indicator mode is drawn here at the crosshair.
        if (mc.options.hideGui || !mc.options.getCameraType().isFirstPerson() || player.isSpectator()
                || mc.options.attackIndicator().get() == AttackIndicatorStatus.OFF
                || mc.getDebugOverlay().showDebugScreen()) {
            return;
        }
        HudLayout.draw(event.getGuiGraphics(), HudElement.ARM_RECHARGE,
                event.getPartialTick().getGameTimeDeltaPartialTick(false), false);
    }

    public static HudElement.Box meters(GuiGraphics graphics, float partialTick, boolean preview) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return null;
        }

        RenderSystem.enableBlend();
        // Inverting blend: each sprite inverts the colours beneath it, so it shows on both light
        // and dark backgrounds.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ONE_MINUS_DST_COLOR,
                GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR, GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ZERO);
        for (HumanoidArm side : HumanoidArm.values()) {
            // The left meter spans x -17 to -1 and the right meter 1 to 17, leaving the centre
            // column clear.
            int x = side == HumanoidArm.LEFT ? -METER - 1 : 1;
            float progress;
            boolean ready = false;
            // Preview forces -1, so the charge branch is never taken.
            float charge = preview ? -1F : charge(player, side, partialTick);
            if (preview) {
                progress = PREVIEW_PROGRESS;
            } else if (charge >= 0) {
                progress = charge;
                // ready turns on only at a full charge fill.
                ready = charge >= 1.0F;
            } else if (ArmControls.deployedOn(player, side)) {
                progress = progress(player, side, partialTick);
            } else if (side == player.getMainArm()) {
                // vanilla attack strength on the bare main arm
                progress = player.getAttackStrengthScale(0.0F);
                // The full sprite needs all of: full attack strength, a living target under the
                // crosshair that is alive, and an item attack delay above 5 ticks.
                if (mc.crosshairPickEntity instanceof LivingEntity target && progress >= 1.0F) {
                    ready = player.getCurrentItemAttackStrengthDelay() > 5.0F && target.isAlive();
                }
            } else {
                // A bare off arm draws nothing.
                continue;
            }
            if (ready) {
                graphics.blitSprite(FULL, x, TOP, METER, METER);
            } else if (progress < 1.0F) {
                graphics.blitSprite(BACKGROUND, x, TOP, METER, 4);
                // The fill width scales progress over 17 pixels, e.g. 0.6 * 17 = 10.2, which
                // truncates to 10 pixels.
                graphics.blitSprite(PROGRESS, METER, 4, 0, 0, x, TOP, (int) (progress * (METER + 1)), 4);
            }
        }
        // Restores the default blend so later HUD layers are unaffected.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        // The same box, built from -17, 9, 17, 25, is returned whether or not either meter was
        // drawn.
        return new HudElement.Box(-METER - 1, TOP, METER + 1, TOP + METER);
    }

    /** The fraction of an arm's strength charge restored; full when no arm is deployed on that side. */
    public static float progress(Player player, HumanoidArm side, float partialTick) {
        if (!ArmControls.deployedOn(player, side)) {
            return 1.0F;
        }
        var state = player.getData(PlayerData.ARM_RECHARGE);
        // Identity comparison: the clock restarts only when a different state object is attached,
        // not when its fields change; seen and arrived are shared, so one new state restarts both
        // arms' clocks.
        if (state != seen) {
            // restart the clock when a new state arrives
            seen = state;
            arrived = player.tickCount;
        }
        // Example: if the state arrived at tick 200 and it is now tick 230 with partialTick 0.25,
        // state.progress receives 30.25 ticks.
        float ticks = player.tickCount - arrived + partialTick;
        return state.progress(side, ticks);
    }
}
