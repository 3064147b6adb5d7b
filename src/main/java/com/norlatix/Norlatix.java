/*
 * Common entry point that the mod loader constructs once on both client and server. The
 * constructor registers config, the deferred registers, payload and sound registration on the mod
 * event bus, and commands on the game bus. Each gun-mod integration is registered only when
 * ModList reports that mod as loaded. It also adds an implant check to Create's goggles.
 */
package com.norlatix;

import com.norlatix.body.CyberLimbs;
import com.norlatix.body.DetachedLimb;
import com.norlatix.body.LimbAttachments;
import com.norlatix.compat.guns.GunComponents;
import com.norlatix.compat.guns.GunCyberware;
import com.norlatix.compat.guns.SuperbIntegration;
import com.norlatix.config.NorlatixConfig;
import com.norlatix.config.ConfigSync;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.ImplantEffects;
import com.norlatix.cyberware.ImplantPackets;
import com.norlatix.cyberware.PainducerPackets;
import com.norlatix.cyberware.PlayerData;
import com.norlatix.holocall.Holocall;
import com.norlatix.humanity.Humanity;
import com.norlatix.humanity.HumanityCommands;
import com.norlatix.humanity.HumanityPackets;
import com.norlatix.humanity.HumanitySounds;
import com.norlatix.humanity.ImmunosuppressantFluids;
import com.norlatix.humanity.SyringeInjection;
import com.norlatix.launcher.LauncherEntities;
import com.norlatix.mantis.MantisPackets;
import com.norlatix.netrunning.ElectricHit;
import com.norlatix.netrunning.NetrunningPackets;
import com.norlatix.netrunning.NetrunningSounds;
import com.norlatix.sandevistan.SandevistanPackets;
import com.norlatix.sandevistan.SandevistanSounds;
import com.norlatix.surgery.ChromeCommands;
import com.norlatix.surgery.SurgeryBlocks;
import com.norlatix.surgery.SurgeryPackets;
import com.mojang.logging.LogUtils;
import com.simibubi.create.content.equipment.goggles.GogglesItem;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod("norlatix")
public final class Norlatix {

    public static final String MOD_ID = "norlatix";
    /**
     * Shared logger, also used by the client entry point.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    public Norlatix(IEventBus modEventBus, ModContainer container) {
        // Config is registered against the container first, before any other setup runs.
        NorlatixConfig.register(container);
        GunComponents.TYPES.register(modEventBus);
        ElectricHit.TYPES.register(modEventBus);
        // Each integration call sits behind its own isLoaded check, so with none of these mods
        // installed no integration registration runs.
        if (ModList.get().isLoaded("superbwarfare")) {
            SuperbIntegration.register();
        }
        if (ModList.get().isLoaded("scguns")) {
            GunCyberware.Scorched.register();
        }
        if (ModList.get().isLoaded("tacz")) {
            GunCyberware.Tacz.register();
        }
        if (ModList.get().isLoaded("cgm")) {
            GunCyberware.Crayfish.register();
        }
        if (ModList.get().isLoaded("ntgl")) {
            GunCyberware.Gunsmithing.register();
        }
        if (ModList.get().isLoaded("irons_artifice")) {
            GunCyberware.Artifice.register();
        }
        // Deferred registers must be attached to the mod bus here, during construction, so their
        // entries exist when the registry events fire.
        LimbAttachments.TYPES.register(modEventBus);
        DetachedLimb.ENTITIES.register(modEventBus);
        CyberLimbs.TYPES.register(modEventBus);
        PlayerData.TYPES.register(modEventBus);
        Humanity.TYPES.register(modEventBus);
        SyringeInjection.COMPONENTS.register(modEventBus);
        ImmunosuppressantFluids.register(modEventBus);
        CyberwareItems.ITEMS.register(modEventBus);
        SurgeryBlocks.register(modEventBus);
        // Adds ImplantEffects::scanning as an extra test that Create uses when deciding whether a
        // player counts as wearing goggles.
        GogglesItem.addIsWearingPredicate(ImplantEffects::scanning);
        LauncherEntities.register(modEventBus);
        NorlatixTabs.TABS.register(modEventBus);
        // Each method reference is called when the mod bus posts the event type taken from its
        // parameter, which sets up payload registration for each feature.
        modEventBus.addListener(ImplantPackets::register);
        modEventBus.addListener(PainducerPackets::register);
        modEventBus.addListener(SurgeryPackets::register);
        modEventBus.addListener(NetrunningPackets::register);
        modEventBus.addListener(SandevistanPackets::register);
        modEventBus.addListener(MantisPackets::register);
        modEventBus.addListener(HumanityPackets::register);
        modEventBus.addListener(ConfigSync::register);
        modEventBus.addListener(Holocall::packets);
        SandevistanSounds.SOUNDS.register(modEventBus);
        HumanitySounds.SOUNDS.register(modEventBus);
        NetrunningSounds.SOUNDS.register(modEventBus);
        Holocall.SOUNDS.register(modEventBus);
        // Command registration is a game event, so these listeners go on NeoForge.EVENT_BUS rather
        // than the mod bus.
        NeoForge.EVENT_BUS.addListener(ChromeCommands::register);
        NeoForge.EVENT_BUS.addListener(HumanityCommands::register);
        LOGGER.info("Create: Norlatix is initializing");
    }
}
