// Stand-in for the host class net.createmod.catnip.config.ui.BaseConfigScreen (not served by any registry).
package net.createmod.catnip.config.ui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class BaseConfigScreen extends Screen {
    public final Screen parent;
    public final String modID;

    public BaseConfigScreen(Screen parent, String modID) { super(Component.literal(modID)); this.parent = parent; this.modID = modID; }
    public BaseConfigScreen searchForConfigSpecs() { return this; }
}
