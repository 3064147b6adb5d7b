// Stand-in for the host class net.minecraft.client.gui.screens.Overlay (not served by any registry): a loading overlay.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
