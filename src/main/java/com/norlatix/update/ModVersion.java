/*
 * Parses version text into integer components plus optional pre-release identifiers and orders
 * versions by them, keeping the original text for display. Equality follows compareTo, and
 * hashCode drops trailing zero components, so "1.2" and "1.2.0" are equal and hash alike. Parsing
 * is strict: a malformed part raises the checked ParseException instead of yielding a partial
 * version.
 */
package com.norlatix.update;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * A dotted numeric version with optional pre-release identifiers. Components are compared one
 * by one, missing ones counting as zero. Build metadata after "+" is ignored entirely, and
 * pre-release identifiers after "-" sort below the release they precede.
 */
public final class ModVersion implements Comparable<ModVersion> {

    private static final java.util.regex.Pattern IDENTIFIER = java.util.regex.Pattern.compile("[0-9A-Za-z-]+");

    private final String friendly;
    private final int[] components;
    private final String[] prerelease;

    private ModVersion(String friendly, int[] components, String[] prerelease) {
        this.friendly = friendly;
        this.components = components;
        this.prerelease = prerelease;
    }

    public static ModVersion parseSemantic(String text) throws ParseException {
        if (text == null || text.isEmpty()) {
            throw new ParseException("Version must be a non-empty string!");
        }

        var rest = text;
        var plusIndex = rest.indexOf('+');
        // Everything from the first "+" is dropped: "1.2.0-beta.2+build5" continues as
        // "1.2.0-beta.2", giving components [1, 2, 0] and identifiers ["beta", "2"].
        if (plusIndex >= 0) rest = rest.substring(0, plusIndex);

        String[] prerelease = null;
        // Only the first dash splits, so "1.0-rc-1" has the single identifier "rc-1".
        var dashIndex = rest.indexOf('-');
        if (dashIndex >= 0) {
            var pre = rest.substring(dashIndex + 1);
            rest = rest.substring(0, dashIndex);
            // The -1 limit keeps trailing empty strings, so "1.0-beta." yields an empty identifier
            // that fails the pattern.
            prerelease = pre.split("\\.", -1);
            for (var identifier : prerelease) {
                if (!IDENTIFIER.matcher(identifier).matches()) {
                    throw new ParseException("Invalid pre-release identifier in " + text);
                }
            }
        }

        // Again with -1, "1.2." or "1..2" leaves an empty part that parseInt rejects; so does a
        // value beyond int range.
        var parts = rest.split("\\.", -1);
        var components = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                components[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException exception) {
                throw new ParseException("Invalid version component '" + parts[i] + "' in " + text);
            }
            if (components[i] < 0 || parts[i].startsWith("+")) {
                throw new ParseException("Negative version component in " + text);
            }
        }

        return new ModVersion(text, components, prerelease);
    }

    public String getFriendlyString() {
        return friendly;
    }

    @Override
    public int compareTo(ModVersion other) {
        // Missing trailing components count as zero, so 1.2 against 1.2.0 compares 0 at the third
        // step and falls through to the pre-release check.
        int length = Math.max(components.length, other.components.length);
        for (int i = 0; i < length; i++) {
            int a = i < components.length ? components[i] : 0;
            int b = i < other.components.length ? other.components[i] : 0;
            if (a != b) return Integer.compare(a, b);
        }

        // With numeric segments equal, the release outranks its own pre-releases.
        if (prerelease == null && other.prerelease == null) return 0;
        if (prerelease == null) return 1;
        if (other.prerelease == null) return -1;

        // Identifiers are compared pairwise; if all shared ones tie, the longer list ranks higher,
        // so 1.0-alpha < 1.0-alpha.1 < 1.0-beta.
        int shared = Math.min(prerelease.length, other.prerelease.length);
        for (int i = 0; i < shared; i++) {
            var a = prerelease[i];
            var b = other.prerelease[i];
            int result;
            boolean aNumeric = isNumeric(a);
            boolean bNumeric = isNumeric(b);
            if (aNumeric && bNumeric) {
                // isNumeric caps digits at 18, so both values fit in a long and parseLong cannot
                // overflow.
                result = Long.compare(Long.parseLong(a), Long.parseLong(b));
            } else if (aNumeric != bNumeric) {
                // Numeric identifiers order below alphanumeric ones.
                result = aNumeric ? -1 : 1;
            } else {
                // String.compareTo orders by character code, putting digits before uppercase and
                // uppercase before lowercase.
                result = a.compareTo(b);
            }
            if (result != 0) return result;
        }
        return Integer.compare(prerelease.length, other.prerelease.length);
    }

    private static boolean isNumeric(String value) {
        // With more than 18 digits an identifier counts as alphanumeric and is compared as text.
        if (value.isEmpty() || value.length() > 18) return false;
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ModVersion version && compareTo(version) == 0;
    }

    @Override
    public int hashCode() {
        // Trimming trailing zeros puts equal versions such as [1, 2, 0] and [1, 2] on one hash; at
        // least one component is kept, so [0, 0] trims to [0].
        return Arrays.hashCode(trimmed()) * 31 + Arrays.hashCode(prerelease);
    }

    private int[] trimmed() {
        int end = components.length;
        while (end > 1 && components[end - 1] == 0) end--;
        return Arrays.copyOf(components, end);
    }

    @Override
    public String toString() {
        return friendly;
    }

    public static final class ParseException extends Exception {
        public ParseException(String message) {
            super(message);
        }
    }
}
