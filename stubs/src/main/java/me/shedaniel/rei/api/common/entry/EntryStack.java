// Stand-in for the host class me.shedaniel.rei.api.common.entry.EntryStack (not served by any registry).
package me.shedaniel.rei.api.common.entry;

import me.shedaniel.rei.api.client.gui.Renderer;

public record EntryStack<T>(T value, long amount) implements Renderer {
}
