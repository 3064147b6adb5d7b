package com.norlatix.cyberware;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Per-part paint, keyed "implant:part". Painted implants share one set of parts; eye overlay
 * keys use the overlay id as their part.
 */
public record ImplantColors(Map<String, Integer> colors) {
    /** Every implant that ships with a painted model. */
    public static final List<String> IMPLANTS = List.of(
            "sandevistan", "mantis_blades", "gorilla_arms",
            "projectile_launch_system", "monowire", "extendo_grip", "cyber_limbs");
    /**
     * This order fixes the order of pairs in signature().
     */
    public static final List<String> PARTS = List.of("brass", "copper", "steel", "dark", "lights", "wire");
    public static final ImplantColors EMPTY = new ImplantColors(Map.of());

    public static final Codec<ImplantColors> CODEC =
            Codec.unboundedMap(Codec.STRING, Codec.INT).xmap(ImplantColors::new, ImplantColors::colors);

    /**
     * Decodes into a HashMap; the compact constructor then copies it into an immutable map.
     */
    public static final StreamCodec<ByteBuf, ImplantColors> STREAM_CODEC = ByteBufCodecs
            .map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.INT)
            .map(ImplantColors::new, c -> new HashMap<>(c.colors()));

    public ImplantColors {
        // Map.copyOf makes the map immutable and throws on null keys or values, so no color entry
        // is ever null.
        colors = Map.copyOf(colors);
    }

    /** "implant:part". */
    public static String key(String implant, String part) {
        return implant + ":" + part;
    }

    /** True for a key naming a known implant and part, or a known eye overlay. */
    public static boolean valid(String key) {
        int split = key.indexOf(':');
        // Rejects keys with no colon and keys with an empty implant name. Anything after the first
        // colon is the part, so "monowire:steel:x" fails on the part check.
        if (split <= 0) return false;
        String implant = key.substring(0, split);
        String part = key.substring(split + 1);
        return implant.equals("eye_overlay")
                ? EyeLayout.Overlay.byId(part) != null
                : IMPLANTS.contains(implant) && PARTS.contains(part);
    }

    /** The paint on this part, null where none is set. */
    public Integer get(String implant, String part) {
        return colors.get(key(implant, part));
    }

    public boolean customizes(String implant) {
        // The trailing colon in the prefix stops a name from matching a longer one. For example,
        // "sand" does not match "sandevistan:steel".
        return colors.keySet().stream().anyMatch(key -> key.startsWith(implant + ":"));
    }

    /**
     * The implant's paint as one comparable string of part=hex pairs.
     */
    public String signature(String implant) {
        StringBuilder sb = new StringBuilder();
        for (String part : PARTS) {
            Integer color = get(implant, part);
            // toHexString does not pad, so 0x00FF00 is written "ff00". The ';' separators keep
            // pairs apart.
            if (color != null) sb.append(part).append('=').append(Integer.toHexString(color)).append(';');
        }
        return sb.toString();
    }

    /** A copy with the key painted, or cleared when rgb is negative. */
    public ImplantColors with(String key, int rgb) {
        HashMap<String, Integer> next = new HashMap<>(colors);
        // Only the low 24 bits are stored, so 0x7F123456 is kept as 0x123456. An ARGB value with
        // alpha 0x80 or above is negative as an int, so it clears the key.
        if (rgb < 0) next.remove(key); else next.put(key, rgb & 0xFFFFFF);
        return new ImplantColors(next);
    }
}
