/*
 * Turns changelog text into styled chat components in two stages. fromHtml scans the HTML tag by
 * tag with a regex and writes markdown markers into a builder. It keeps a stack of open lists for
 * item numbering and indent, and a stack of link URLs that wait for their closing tag. Text
 * between tags goes through decode, which replaces entities. parse then splits the markdown into
 * lines and handles headings and list items itself. It passes all other text to inline, which
 * recurses into each emphasis or link match and adds one style to what the outer matches already
 * set.
 */
package com.norlatix.client.update;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * The changelogs' markdown: headings, list items, bold, italic, code and links. CurseForge
 * serves its changelogs as HTML, which {@link #fromHtml} brings to the same markdown first.
 */
public final class MarkdownText {
	/**
	 * Group 1 is the slash of a closing tag, group 2 the tag name and group 3 the attributes,
	 * which are read only for links.
	 */
	private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*)>");
	private static final Pattern HREF = Pattern.compile("href\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);
	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");
	private static final Pattern HEADING = Pattern.compile("(#{1,6})\\s+(.*)");
	private static final Pattern ITEM = Pattern.compile("(\\s*)([-*+]|\\d+[.)])\\s+(.*)");
	/**
	 * Groups: 1 and 2 are a link's text and URL, 3 and 4 are bold with ** or __, 5 is code, and 6
	 * and 7 are italic with * or _. Alternatives are tried left to right at each position, so **
	 * is taken as bold before a single * could open italics. A _ that touches a word character
	 * does not start or end italics, so snake_case names stay as typed.
	 */
	private static final Pattern INLINE = Pattern.compile(
		"\\[([^\\]]+)]\\(([^)\\s]+)\\)|\\*\\*(.+?)\\*\\*|__(.+?)__|`([^`]+)`|\\*([^*]+)\\*|(?<!\\w)_([^_]+)_(?!\\w)");
	/**
	 * RGB colour given to link text in inline.
	 */
	private static final int LINK = 0x8AB4F8;

	private MarkdownText() {
	}

	/** Turns changelog HTML into markdown: headings, list items (nested by indent), emphasis, code and links. */
	public static String fromHtml(String html) {
		StringBuilder out = new StringBuilder();
		// -1 for a bullet list, else the number of the last item of an ordered one.
		Deque<int[]> lists = new ArrayDeque<>();
		Deque<String> links = new ArrayDeque<>();
		// Every whitespace run, newlines included, becomes one space, so line breaks in the output
		// come only from tags such as br, p, li and headings.
		String flat = html.replaceAll("\\s+", " ");
		Matcher tag = TAG.matcher(flat);
		int at = 0;
		while (tag.find()) {
			text(out, flat.substring(at, tag.start()));
			at = tag.end();
			boolean close = !tag.group(1).isEmpty();
			String name = tag.group(2).toLowerCase(Locale.ROOT);
			switch (name) {
				case "h1", "h2", "h3", "h4", "h5", "h6" -> {
					block(out);
					if (!close) {
						// The digit of the tag name gives the number of #, so h3 becomes "### ".
						out.append("#".repeat(name.charAt(1) - '0')).append(' ');
					}
				}
				case "p", "div" -> {
					// A paragraph inside a list item stays on the item's line.
					if (lists.isEmpty()) {
						block(out);
					}
				}
				case "br" -> out.append('\n');
				case "ul", "ol" -> {
					if (close) {
						// poll rather than pop, so a stray closing list tag on an empty stack does
						// nothing.
						lists.poll();
					} else {
						lists.push(new int[] { name.equals("ol") ? 0 : -1 });
					}
					line(out);
				}
				case "li" -> {
					line(out);
					if (!close && !lists.isEmpty()) {
						int[] list = lists.peek();
						// Indent is two spaces per enclosing list. For example, an ol nested in a
						// ul has stack size 2, so its first li gets "  1. " and its second "  2.
						// ", while the outer list's items get "- ".
						out.append("  ".repeat(lists.size() - 1)).append(list[0] < 0 ? "- " : ++list[0] + ". ");
					}
				}
				case "strong", "b" -> out.append("**");
				case "em", "i" -> out.append('*');
				case "code" -> out.append('`');
				case "a" -> {
					if (close) {
						if (!links.isEmpty()) {
							// Emits nothing when no link is pending, as for an anchor that had no
							// href and so got no '['.
							out.append("](").append(links.pop()).append(')');
						}
					} else {
						Matcher href = HREF.matcher(tag.group(3));
						if (href.find()) {
							// The URL is stored decoded, so &amp; in an href becomes & in the link
							// target.
							links.push(decode(href.group(1)));
							out.append('[');
						}
					}
				}
				default -> {
				}
			}
		}
		text(out, flat.substring(at));
		// Removes spaces left before line ends and folds three or more newlines into one blank
		// line, which block and br can otherwise stack up.
		return out.toString().replaceAll("[ \\t]+\\n", "\n").replaceAll("\\n{3,}", "\n\n").strip();
	}

	/** Drops a leading {@code # } title line, which the release already shows as its title. */
	public static String withoutTitleHeading(String markdown) {
		String stripped = markdown.stripLeading();
		if (!stripped.startsWith("# ")) {
			return markdown;
		}
		int end = stripped.indexOf('\n');
		// A markdown that is only the title line yields an empty string.
		return end < 0 ? "" : stripped.substring(end + 1).stripLeading();
	}

	/** The markdown as styled text, one line per line; links open their URL when clicked. */
	public static Component parse(String markdown) {
		MutableComponent out = Component.empty();
		// Carriage returns are removed so CRLF text splits cleanly, and the limit of -1 keeps
		// blank lines between paragraphs as empty entries.
		String[] lines = markdown.replace("\r", "").strip().split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				out.append("\n");
			}
			String line = lines[i].stripTrailing();
			Matcher heading = HEADING.matcher(line);
			Matcher item = ITEM.matcher(line);
			if (heading.matches()) {
				// Every heading is bold, and only a level-1 (#) heading is also underlined.
				inline(out, heading.group(2), Style.EMPTY.withBold(true)
					.withUnderlined(heading.group(1).length() == 1));
			} else if (item.matches()) {
				// -, * and + become a bullet sign, while ordered markers such as "3." or "2)" are
				// shown as written.
				String marker = item.group(2).length() == 1 && !Character.isDigit(item.group(2).charAt(0))
					? "\u2022" : item.group(2);
				// Each two spaces of source indent add one level. For example, 0 spaces give "  •
				// ", and 2 or 3 spaces give "    • ".
				out.append(Component.literal("  ".repeat(item.group(1).length() / 2 + 1) + marker + " ")
					.withStyle(ChatFormatting.GRAY));
				inline(out, item.group(3), Style.EMPTY);
			} else {
				inline(out, line, Style.EMPTY);
			}
		}
		return out;
	}

	private static void inline(MutableComponent out, String text, Style style) {
		Matcher m = INLINE.matcher(text);
		int at = 0;
		while (m.find()) {
			// Unmatched text before each match keeps the style passed in.
			literal(out, text.substring(at, m.start()), style);
			at = m.end();
			if (m.group(1) != null) {
				// The link text is parsed again so emphasis inside it works, and it keeps the
				// outer style plus colour, underline and a click that opens the URL.
				inline(out, m.group(1), style.withColor(LINK).withUnderlined(true)
					.withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, m.group(2))));
			} else if (m.group(3) != null || m.group(4) != null) {
				inline(out, m.group(3) != null ? m.group(3) : m.group(4), style.withBold(true));
			} else if (m.group(5) != null) {
				// Code is added as one gray literal without recursion, so markers inside backticks
				// stay as typed.
				literal(out, m.group(5), style.withColor(ChatFormatting.GRAY));
			} else {
				inline(out, m.group(6) != null ? m.group(6) : m.group(7), style.withItalic(true));
			}
		}
		literal(out, text.substring(at), style);
	}

	private static void literal(MutableComponent out, String text, Style style) {
		if (!text.isEmpty()) {
			out.append(Component.literal(text).setStyle(style));
		}
	}

	/**
	 * Appends decoded text to the markdown being built.
	 */
	private static void text(StringBuilder out, String text) {
		String decoded = decode(text);
		// Whitespace that starts a line is layout, not content.
		if (out.isEmpty() || out.charAt(out.length() - 1) == '\n' || out.charAt(out.length() - 1) == ' ') {
			decoded = decoded.stripLeading();
		}
		out.append(decoded);
	}

	/** Ends the current line, if any. */
	private static void line(StringBuilder out) {
		if (!out.isEmpty() && out.charAt(out.length() - 1) != '\n') {
			out.append('\n');
		}
	}

	/** Leaves one blank line before what follows. */
	private static void block(StringBuilder out) {
		line(out);
		// Skipped on empty output, so the markdown never begins with blank lines.
		if (!out.isEmpty() && !out.toString().endsWith("\n\n")) {
			out.append('\n');
		}
	}

	private static String decode(String text) {
		Matcher m = ENTITY.matcher(text);
		StringBuilder out = new StringBuilder();
		while (m.find()) {
			String name = m.group(1);
			String value = switch (name) {
				case "amp" -> "&";
				case "lt" -> "<";
				case "gt" -> ">";
				case "quot" -> "\"";
				case "apos" -> "'";
				case "nbsp" -> " ";
				// Numeric entities take their decimal or hex value as a code point. An unknown
				// named entity is left as it was found.
				default -> name.startsWith("#")
					? Character.toString(name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X')
						? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1)))
					: m.group();
			};
			// quoteReplacement keeps a $ or \ in the value from being read as a group reference.
			m.appendReplacement(out, Matcher.quoteReplacement(value));
		}
		m.appendTail(out);
		return out.toString();
	}
}
