// Stand-in for the host interface net.minecraft.network.chat.ComponentContents: a component's own text.
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}
