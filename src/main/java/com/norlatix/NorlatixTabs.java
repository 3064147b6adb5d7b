/*
 * Declares the mod's creative tab through a DeferredRegister that Norlatix attaches to the mod
 * bus. The icon and display suppliers run only when the tab is built, after all the registers they
 * read are filled.
 */
package com.norlatix;

import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.humanity.ImmunosuppressantFluids;
import com.norlatix.surgery.SurgeryBlocks;
import com.simibubi.create.AllItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Creative tab: the surgery chair, every implant, the extendo grip and the immunosuppressant fluids.
 */
public final class NorlatixTabs {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, Norlatix.MOD_ID);

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> IMPLANTS = TABS.register("implants",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.norlatix.implants"))
                    .icon(CyberwareItems.BLOOD_PUMP::toStack)
                    .displayItems((parameters, output) -> {
                        // Entries appear in the order accept is called: the chair item, then each
                        // implant entry, Create's extendo grip, and finally the fluid items.
                        output.accept(SurgeryBlocks.CHAIR_ITEM.get());
                        // Adding a new item to CyberwareItems.ITEMS puts it in this tab with no
                        // change here.
                        CyberwareItems.ITEMS.getEntries().forEach(item -> output.accept(item.get()));
                        output.accept(AllItems.EXTENDO_GRIP.get());
                        ImmunosuppressantFluids.ITEMS.getEntries().forEach(item -> output.accept(item.get()));
                    })
                    .build());
}
