// Stand-in for the host class net.minecraft.client.StringSplitter (not served by any registry): word wrapping at the font's 6 px per character.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class StringSplitter {
    /**
     * Returns plain literals that lose every style, while vanilla keeps the style of each piece it
     * splits off.
     */
    public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style style) {
        List<FormattedText> out = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) out.add(Component.literal(line));
        return out;
    }
    public Style componentStyleAtWidth(FormattedCharSequence text, int x) {
        Style[] found = {null};
        int[] left = {x / Font.CHAR_WIDTH};
        text.accept((i, style, cp) -> { if (left[0]-- > 0) return true; found[0] = style; return false; });
        return x < 0 ? null : found[0];
    }

    public static List<String> wrap(String text, int maxWidth) {
        int max = Math.max(1, maxWidth / Font.CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() > max) { lines.add(line.toString()); line.setLength(0); }
                if (line.length() > 0) line.append(' ');
                line.append(word);
                while (line.length() > max) { lines.add(line.substring(0, max)); line.delete(0, max); }
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
