// Stand-in for the host class net.minecraft.network.chat.ComponentUtils: component helpers.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public class ComponentUtils {
    /**
     * Literal brackets here; Minecraft uses the chat.square_brackets translation.
     */
    public static MutableComponent wrapInSquareBrackets(Component c) { return Component.literal("[").append(c).append("]"); }
    public static Component fromMessage(Message message) { return message instanceof Component c ? c : Component.literal(message.getString()); }
}
