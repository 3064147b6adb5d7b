/*
 * Turns two storefronts' JSON version listings into candidates, then keeps those above the
 * installed build and fuses them into one Release per version. Each parser keeps only entries
 * tagged for NeoForge and the given Minecraft version, and drops any whose version text fails
 * ModVersion.parseSemantic. newestAbove sorts the survivors ascending, so equal versions sit
 * together and one pass can close a group each time the version changes.
 */
package com.norlatix.update;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds releases newer than the running build in the Modrinth and CurseForge version listings
 * and merges them per version.
 */
public final class MissedReleases {

    /**
     * Anchored and case-insensitive: "Chromeware-1.4.0.jar" yields the group "1.4.0", while any
     * other prefix or extension is skipped.
     */
    private static final Pattern CURSE_FILE = Pattern.compile("^chromeware-(.+)\\.jar$", Pattern.CASE_INSENSITIVE);

    public enum Source { MODRINTH, CURSEFORGE }

    /**
     * file holds the CurseForge file id; Modrinth candidates, and CurseForge entries whose id is
     * missing or not a number, carry 0.
     */
    public record Candidate(ModVersion version, Source source, String changelog, long file) {}

    /** One release and every storefront that already offers it. */
    public record Release(ModVersion version, Set<Source> sources, String title, String changelog) {
        public Release {
            // Sources become an unmodifiable copy, and a null changelog becomes empty.
            sources = Set.copyOf(sources);
            changelog = changelog == null ? "" : changelog;
        }
    }

    public record Result(ModVersion installedVersion, ModVersion newestVersion, List<Release> releases) {
        public Result { releases = List.copyOf(releases); }
    }

    /** Parse Modrinth's version list down to the releases runnable on this instance. */
    public static List<Candidate> parseModrinth(String json, String minecraftVersion) {
        var root = JsonParser.parseString(json);
        if (!root.isJsonArray()) return List.of();

        var candidates = new ArrayList<Candidate>();
        for (var element : root.getAsJsonArray()) {
            if (!element.isJsonObject()) continue;
            var object = element.getAsJsonObject();
            // Both tag checks ignore case, and an entry lacking either array is dropped.
            if (!contains(object, "loaders", "neoforge")) continue;
            if (!contains(object, "game_versions", minecraftVersion)) continue;

            // Only listed and archived versions count as released; a missing status is accepted.
            var status = stringValue(object, "status");
            if (status != null && !status.equals("listed") && !status.equals("archived")) continue;

            addCandidate(candidates, stringValue(object, "version_number"), Source.MODRINTH,
                stringValue(object, "changelog"), 0L);
        }
        return candidates;
    }

    /**
     * Parse CurseForge's upload history. Candidates from this source carry the file id but no
     * changelog.
     */
    public static List<Candidate> parseCurseForge(String json, String minecraftVersion) {
        var root = JsonParser.parseString(json);
        if (!root.isJsonObject()) return List.of();

        var files = root.getAsJsonObject().get("files");
        if (!(files instanceof JsonArray entries)) return List.of();

        var candidates = new ArrayList<Candidate>();
        for (var element : entries) {
            if (!element.isJsonObject()) continue;
            var object = element.getAsJsonObject();
            if (!contains(object, "versions", minecraftVersion)) continue;
            if (!contains(object, "versions", "NeoForge")) continue;

            var name = stringValue(object, "name");
            // Falls back to the display field when name is absent or not a string; an entry with
            // neither is skipped.
            if (name == null) name = stringValue(object, "display");
            if (name == null) continue;
            // Skip the developer artifacts uploaded next to the release jar.
            if (name.endsWith("-thin.jar") || name.endsWith("-sources.jar") || name.endsWith("-javadoc.jar")) continue;

            // The developer jars are filtered before this match because
            // "chromeware-1.4.0-sources.jar" would otherwise match with group "1.4.0-sources",
            // which parses as a pre-release.
            var matcher = CURSE_FILE.matcher(name);
            if (!matcher.matches()) continue;

            var fileId = object.get("id");
            addCandidate(candidates, matcher.group(1), Source.CURSEFORGE, null,
                fileId != null && fileId.isJsonPrimitive() && fileId.getAsJsonPrimitive().isNumber()
                    ? fileId.getAsLong() : 0L);
        }
        return candidates;
    }

    /** The releases above {@code installed}, grouped per version and fused across sources. */
    public static Optional<Result> newestAbove(ModVersion installed, List<Candidate> candidates) {
        // Only strictly newer versions survive; the sort is ascending and stable, so candidates of
        // equal version keep their input order, which decides whose changelog is taken first.
        var newer = candidates.stream()
            .filter(candidate -> candidate.version().compareTo(installed) > 0)
            .sorted(Comparator.comparing(Candidate::version))
            .toList();
        if (newer.isEmpty()) return Optional.empty();

        var merged = new ArrayList<Release>();
        ModVersion version = null;
        String changelog = "";
        var sources = EnumSet.noneOf(Source.class);

        for (var candidate : newer) {
            // A version change closes the previous group: installed 1.2 with candidates 1.3
            // Modrinth, 1.3 CurseForge and 1.4 Modrinth gives 1.3 with both sources, then 1.4 with
            // Modrinth alone.
            if (version != null && candidate.version().compareTo(version) != 0) {
                merged.add(release(version, sources, changelog));
                sources = EnumSet.noneOf(Source.class);
                changelog = "";
                version = candidate.version();
            }
            // Only the first candidate sets version; later ones that compare equal, such as
            // "1.3.0" after "1.3", join its group and the first text is kept.
            if (version == null) version = candidate.version();
            sources.add(candidate.source());
            // One changelog describes every storefront's upload; take the first non-blank one.
            if (changelog.isBlank() && candidate.changelog() != null) changelog = candidate.changelog();
        }
        // The loop leaves its last group open, so it is flushed here; being the highest after the
        // ascending sort, its version becomes newestVersion.
        merged.add(release(version, sources, changelog));
        return Optional.of(new Result(installed, version, merged));
    }

    private static Release release(ModVersion version, Set<Source> sources, String changelog) {
        String title = "Version " + version.getFriendlyString();
        // A leading markdown "# " heading in the changelog becomes the title.
        var first = changelog.stripLeading().lines().findFirst().orElse("");
        // For a changelog opening "# Big Update" then "Fixes", the title is "Big Update"; without
        // such a heading it stays "Version " plus the friendly text.
        if (first.startsWith("# ")) title = first.substring(2).trim();
        return new Release(version, sources, title, changelog);
    }

    private static void addCandidate(List<Candidate> candidates, String value, Source source, String changelog, long file) {
        if (value == null) return;
        try {
            candidates.add(new Candidate(ModVersion.parseSemantic(value.trim()), source, changelog, file));
        } catch (ModVersion.ParseException ignored) {
            // A version that cannot be parsed cannot be ordered; skip it.
        }
    }

    private static boolean contains(JsonObject object, String key, String expected) {
        var value = object.get(key);
        if (!(value instanceof JsonArray array)) return false;
        for (var entry : array) {
            // Only string entries are compared, ignoring case, so "NeoForge" and "neoforge" both
            // match; a missing or non-array field counts as no match.
            if (entry.isJsonPrimitive() && entry.getAsJsonPrimitive().isString()
                    && entry.getAsString().equalsIgnoreCase(expected)) return true;
        }
        return false;
    }

    private static String stringValue(JsonObject object, String key) {
        var value = object.get(key);
        // Gives null for a missing field, a JSON null, a number or any other non-string, which
        // callers treat as absent.
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
            ? value.getAsString() : null;
    }
}
