// Stand-in for the host class net.minecraft.client.gui.screens.TitleScreen (not served by any registry): the main menu.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public boolean fading;
    public long fadeInStart;

    public TitleScreen() { super(Component.translatable("narrator.screen.title")); }
}
