// Stand-in for the host class me.shedaniel.rei.api.client.gui.Renderer (not served by any registry).
package me.shedaniel.rei.api.client.gui;

public interface Renderer {
}
