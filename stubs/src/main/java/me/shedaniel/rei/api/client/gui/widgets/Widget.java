// Stand-in for the host class me.shedaniel.rei.api.client.gui.widgets.Widget (not served by any registry).
package me.shedaniel.rei.api.client.gui.widgets;

public class Widget {
}
