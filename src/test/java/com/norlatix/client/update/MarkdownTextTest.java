/*
 * Checks MarkdownText's conversions: HTML changelogs to markdown, dropping a leading title
 * heading, and markdown to styled chat components. It also checks the update screen that shows
 * release changelogs with them. The screen test reads private state by reflection: it takes the
 * screen's first release view and calls that view's details method to see the lines it will draw.
 */
package com.norlatix.client.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import com.norlatix.update.MissedReleases;
import com.norlatix.update.ModVersion;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.junit.jupiter.api.Test;

class MarkdownTextTest {

    /** The styled run of the parsed text that reads exactly {@code text}. */
    private static Style styleOf(Component parsed, String text) {
        // Looks only at direct siblings and matches a run's whole text; throws when no run
        // matches.
        return parsed.getSiblings().stream().filter(c -> c.getContents().text().equals(text)).findFirst().orElseThrow().getStyle();
    }

    @Test
    void updateScreenOpensOnAReleaseWithALinkedChangelog() throws Exception {
        // Fails early if the shared host has not started.
        assertNotNull(Booted.HOST);
        Minecraft mc = Minecraft.getInstance();
        ModVersion installed = ModVersion.parseSemantic("1.0.0"), newest = ModVersion.parseSemantic("1.1.0");
        var release = new MissedReleases.Release(newest, Set.of(MissedReleases.Source.MODRINTH), "Arms",
                "# Arms\n- New [text](https://example.com/x)\n- **Faster** hands");
        // Installed 1.0.0 against newest 1.1.0, with the single release above.
        var screen = new UpdateAvailableScreen(new TitleScreen(), new MissedReleases.Result(installed, newest, List.of(release)));
        mc.setScreen(screen);
        try {
            assertSame(screen, mc.screen);
            // The changelog lines the screen holds for the release: its title line dropped, the markdown rendered.
            Field views = UpdateAvailableScreen.class.getDeclaredField("releases");
            views.setAccessible(true);
            Object view = ((List<?>) views.get(screen)).getFirst();
            Method details = view.getClass().getDeclaredMethod("details");
            details.setAccessible(true);
            StringBuilder shown = new StringBuilder();
            for (Object line : (List<?>) details.invoke(view)) {
                ((FormattedCharSequence) line).accept((i, style, cp) -> shown.appendCodePoint(cp) != null);
                shown.append('\n');
            }
            // The # Arms title is gone, list items show a bullet, the link keeps only its text,
            // and the bold markers are removed.
            assertEquals("\u2022 New text\n\u2022 Faster hands\n", shown.toString());
            for (int i = 0; i < 3; i++) screen.tick();
            // The release row at the top of the list opens its changelog, which is drawn with it.
            assertTrue(screen.mouseClicked(screen.width / 2.0, 100, 0));
            // Drawing with the changelog open must not throw.
            screen.render(new GuiGraphics(mc, mc.renderBuffers().bufferSource()), 0, 0, 1);
        } finally {
            mc.setScreen(null);
        }
    }

    @Test
    void fromHtmlWritesHeadingsListsEmphasisAndLinks() {
        // h1 and h2 become # and ##, and each li becomes a "- " line. A nested ul indents by two
        // spaces and ol items are numbered. &amp; is decoded; strong, em and code become **, * and
        // backticks; br breaks the line. Headings and paragraphs are set off by blank lines.
        assertEquals("""
                # Big one

                - New [arm](https://example.com/x)
                - Two & **bold**
                  - nested
                1. first
                2. second

                ## Fixes

                Line one
                Line *two* `code`""",
                MarkdownText.fromHtml("<h1>Big one</h1>\n<ul>\n  <li>New <a href=\"https://example.com/x\">arm</a></li>"
                        + "<li><p>Two &amp; <strong>bold</strong></p><ul><li>nested</li></ul></li></ul>"
                        + "<ol><li>first</li><li>second</li></ol><h2>Fixes</h2><p>Line one<br>Line <em>two</em> <code>code</code></p>"));
    }

    @Test
    void withoutTitleHeadingDropsOnlyALeadingTitle() {
        // Leading blank lines, the # title and the blank lines after it are all dropped.
        assertEquals("- fix", MarkdownText.withoutTitleHeading("\n# Arms 1.1\n\n- fix"));
        // A title with nothing after it leaves an empty string.
        assertEquals("", MarkdownText.withoutTitleHeading("# Arms 1.1"));
        // A second-level heading, a # heading that is not first, and # without a following space
        // are each returned unchanged.
        for (String kept : List.of("## Fixes\n- fix", "- fix\n# Later", "#hashtag\n- fix"))
            assertEquals(kept, MarkdownText.withoutTitleHeading(kept));
    }

    @Test
    void parseStylesLinksHeadingsAndEmphasis() {
        Component parsed = MarkdownText.parse("## Fixes\n- see [text](https://example.com/x) and **bold** *it*\nsnake_case_name");
        // Heading markers are removed, list items are indented two spaces with a bullet, and link,
        // bold and italic markers vanish from the text.
        assertEquals("Fixes\n  \u2022 see text and bold it\nsnake_case_name", parsed.getString());
        assertEquals(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://example.com/x"), styleOf(parsed, "text").getClickEvent());
        assertTrue(styleOf(parsed, "Fixes").isBold());
        assertFalse(styleOf(parsed, "Fixes").isUnderlined());
        assertTrue(styleOf(parsed, "bold").isBold());
        assertTrue(styleOf(parsed, "it").isItalic());
        // Underscores inside a word do not start italics.
        assertFalse(styleOf(parsed, "snake_case_name").isItalic());
        // Plain text next to a link carries no click event.
        assertNull(styleOf(parsed, "see ").getClickEvent());
    }
}
