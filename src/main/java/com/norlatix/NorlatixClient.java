/*
 * Client-only entry point, constructed only on the physical client alongside the common Norlatix
 * constructor. It registers each feature's client hooks, entity renderers, a render buffer,
 * resource reload listeners and player render layers on the mod bus. It also adds hand and tick
 * listeners on the game bus. Compat hooks run only when their mod is loaded. Finally it points
 * BodyHitboxes.clientBoxes at RenderedBodyHitboxes::get, which gives common code a client-side
 * hitbox source.
 */
package com.norlatix;

import com.norlatix.body.DetachedLimb;
import com.norlatix.body.hitbox.BodyHitboxes;
import com.norlatix.client.berserk.BerserkClient;
import com.norlatix.client.body.CyberLimbRenderer;
import com.norlatix.client.body.RenderedBodyHitboxes;
import com.norlatix.client.compat.EmfClient;
import com.norlatix.client.compat.EpicFightClient;
import com.norlatix.client.compat.HoldMyItems;
import com.norlatix.client.compat.PunchyClient;
import com.norlatix.client.config.ConfigScreen;
import com.norlatix.client.cyberware.ArmInput;
import com.norlatix.client.cyberware.CyberwareMenuClient;
import com.norlatix.client.cyberware.FreeHands;
import com.norlatix.client.cyberware.GorillaAnimation;
import com.norlatix.client.cyberware.GorillaArmRenderer;
import com.norlatix.client.cyberware.HardwareItems;
import com.norlatix.client.cyberware.ImplantTint;
import com.norlatix.client.cyberware.PainducerClient;
import com.norlatix.client.cyberware.SandevistanLayer;
import com.norlatix.client.extendo.ExtendoClient;
import com.norlatix.client.extendo.ExtendoRenderer;
import com.norlatix.client.holocall.HolocallHud;
import com.norlatix.client.humanity.Hallucinations;
import com.norlatix.client.humanity.ImmunosuppressantFluidsClient;
import com.norlatix.client.humanity.PsychoEyes;
import com.norlatix.client.humanity.PsychosisClient;
import com.norlatix.client.humanity.SyringeClient;
import com.norlatix.client.launcher.LauncherClient;
import com.norlatix.client.launcher.LauncherRenderer;
import com.norlatix.client.mantis.MantisClient;
import com.norlatix.client.mantis.MantisRenderer;
import com.norlatix.client.monowire.MonowireClient;
import com.norlatix.client.monowire.MonowireWristRenderer;
import com.norlatix.client.netrunning.NetrunningClient;
import com.norlatix.client.netrunning.ScanVision;
import com.norlatix.client.netrunning.Scanner;
import com.norlatix.client.ponder.PonderSetup;
import com.norlatix.client.sandevistan.SandevistanClient;
import com.norlatix.client.surgery.SurgeryClient;
import com.norlatix.client.surgery.SurgeryPropLayer;
import com.norlatix.client.update.UpdateChecker;
import com.norlatix.launcher.LauncherEntities;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderBuffersEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "norlatix", dist = Dist.CLIENT)
public final class NorlatixClient {

    public NorlatixClient(IEventBus modEventBus, ModContainer container) {
        ConfigScreen.register(container);
        PonderIndex.addPlugin(new PonderSetup());
        UpdateChecker.register();
        NetrunningClient.register();
        ScanVision.register(modEventBus);
        // addLayers runs when the mod bus posts AddLayers, once player renderers exist.
        modEventBus.addListener(NorlatixClient::addLayers);
        // Registering the GLINT render type gives it its own buffer for the implant tint to draw
        // into.
        modEventBus.addListener((RegisterRenderBuffersEvent event) -> event.registerRenderBuffer(ImplantTint.GLINT));
        // NoopRenderer draws nothing, so the detached limb entity type has a registered renderer
        // without showing a model of its own.
        modEventBus.addListener((EntityRenderersEvent.RegisterRenderers event) ->
                event.registerEntityRenderer(DetachedLimb.TYPE.get(), NoopRenderer::new));
        CyberwareMenuClient.register(modEventBus);
        SandevistanClient.register(modEventBus);
        BerserkClient.register(modEventBus);
        PainducerClient.register();
        MonowireClient.register(modEventBus);
        LauncherClient.register(modEventBus);
        ExtendoClient.register(modEventBus);
        GorillaAnimation.register();
        // ThrownItemRenderer draws the nugget entity as its item sprite, like a thrown item.
        modEventBus.addListener((EntityRenderersEvent.RegisterRenderers event) ->
                event.registerEntityRenderer(LauncherEntities.NUGGET.get(), ThrownItemRenderer::new));
        MantisClient.register(modEventBus);
        SurgeryClient.register(modEventBus);
        ArmInput.register();
        PsychosisClient.register(modEventBus);
        Hallucinations.register();
        SyringeClient.register();
        HolocallHud.register();
        ImmunosuppressantFluidsClient.register(modEventBus);
        if (ModList.get().isLoaded("epicfight")) {
            EpicFightClient.register();
        }
        if (ModList.get().isLoaded("entity_model_features")) {
            EmfClient.register();
        }
        if (ModList.get().isLoaded("punchy")) {
            PunchyClient.register();
        }
        // With tacz present, the main render target gets a stencil buffer. enqueueWork defers this
        // out of the parallel setup stage so it runs on the main thread.
        if (ModList.get().isLoaded("tacz")) {
            modEventBus.addListener((FMLClientSetupEvent event) -> event.enqueueWork(() ->
                    Minecraft.getInstance().getMainRenderTarget().enableStencil()));
        }
        // LOW priority makes HoldMyItems::hand run after listeners of the same event at normal or
        // higher priority.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, HoldMyItems::hand);
        // FreeHands ticks after each client tick, but not while the game is paused, so its state
        // stays frozen during a singleplayer pause.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            if (!Minecraft.getInstance().isPaused()) {
                FreeHands.tick();
            }
        });
        // The registerReloads listeners add each renderer's reload hook, so those renderers can
        // rebuild what they cache when resources reload.
        modEventBus.addListener(SandevistanLayer::registerReloads);
        SandevistanLayer.register();
        modEventBus.addListener(GorillaArmRenderer::registerReloads);
        modEventBus.addListener(HardwareItems::register);
        modEventBus.addListener(HardwareItems::registerReloads);
        modEventBus.addListener(CyberLimbRenderer::registerReloads);
        // Common code calls this function to get hitboxes from the client renderer's view of the
        // body.
        BodyHitboxes.clientBoxes = RenderedBodyHitboxes::get;
        Norlatix.LOGGER.info("Create: Norlatix client initialized");
    }

    /**
     * Adds the norlatix render layers to the player renderer of every skin model.
     */
    private static void addLayers(EntityRenderersEvent.AddLayers event) {
        // One renderer exists per skin model, so the layers are added to each of them. The
        // instanceof check skips any entry that is not a PlayerRenderer.
        for (PlayerSkin.Model skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                // Layers render in the order they are added, so this order sets draw order on the
                // player model.
                renderer.addLayer(new SurgeryPropLayer(renderer));
                renderer.addLayer(new SandevistanLayer(renderer));
                renderer.addLayer(new CyberLimbRenderer.Layer(renderer));
                renderer.addLayer(new GorillaArmRenderer.Layer(renderer));
                renderer.addLayer(new MonowireWristRenderer.Layer(renderer));
                renderer.addLayer(new LauncherRenderer.Layer(renderer));
                renderer.addLayer(new MantisRenderer.Layer(renderer));
                renderer.addLayer(new ExtendoRenderer.Layer(renderer));
                renderer.addLayer(new Scanner.EyeLayer(renderer));
                renderer.addLayer(new PsychoEyes(renderer));
            }
        }
    }
}
