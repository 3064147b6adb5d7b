// Stand-in for the host class net.minecraft.client.gui.Font (not served by any registry): a fixed 6 px per character font that measures and wraps text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter();

    public int width(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH; }
    public int width(FormattedText text) { return width(text.getString()); }
    public int width(FormattedCharSequence text) { int[] n = {0}; text.accept((i, style, cp) -> { n[0]++; return true; }); return n[0] * CHAR_WIDTH; }
    /**
     * Applies the outer component's style to each whole line and loses its siblings' styles, which
     * vanilla keeps for each span.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        Style style = text instanceof Component c ? c.getStyle() : Style.EMPTY;
        for (String line : StringSplitter.wrap(text.getString(), maxWidth)) out.add(FormattedCharSequence.forward(line, style));
        return out;
    }
    public StringSplitter getSplitter() { return splitter; }
}
