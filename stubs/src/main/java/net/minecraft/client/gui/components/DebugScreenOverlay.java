// Stand-in for the host class net.minecraft.client.gui.components.DebugScreenOverlay (not served by any registry): the F3 toggle.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    public boolean showDebugScreen() { return false; }
}
