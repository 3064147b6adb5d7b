/*
 * Registers a factory so the mods menu opens a catnip config screen for the norlatix id, built
 * over the calling parent screen and filled by searching for config specs.
 */
package com.norlatix.client.config;

import net.createmod.catnip.config.ui.BaseConfigScreen;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/** Registers the config screen opened from the mods menu. */
public final class ConfigScreen {

    public static void register(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (modContainer, parent) -> new BaseConfigScreen(parent, "norlatix").searchForConfigSpecs());
    }
}
