// Stand-in for the host interface net.minecraft.network.chat.Component: styled text with siblings.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message, FormattedText {
    ComponentContents getContents();
    Style getStyle();
    List<Component> getSiblings();

    static MutableComponent literal(String text) { return new MutableComponent(new PlainTextContents.LiteralContents(text)); }
    static MutableComponent empty() { return literal(""); }
    static MutableComponent translatable(String key) { return translatable(key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, args)); }
    static MutableComponent translatableEscape(String key, Object... args) { return translatable(key, args); }

    /**
     * Translatable text gives its bare key, dropping arguments Minecraft would fill in.
     */
    @Override default String getString() {
        StringBuilder b = new StringBuilder(getContents().text());
        for (Component c : getSiblings()) b.append(c.getString());
        return b.toString();
    }
    default MutableComponent plainCopy() { return new MutableComponent(getContents()); }
    default MutableComponent copy() { MutableComponent c = plainCopy().setStyle(getStyle()); getSiblings().forEach(c::append); return c; }
    /**
     * Siblings lose their own styles here, unlike Minecraft.
     */
    default FormattedCharSequence getVisualOrderText() { return FormattedCharSequence.forward(getString(), getStyle()); }
}
