/*
 * Holds one player's installed implants as an immutable, sorted map from socket index to implant.
 * The compact constructor filters every map, whether it is built directly, decoded, or produced by
 * with(), so only installed implants at non-negative indexes remain. Saved data decodes from three
 * shapes: a sparse list of socket/implant entries, a plain implant list whose positions become
 * indexes, or a single implant. Encoding always writes the sparse form. The network codec sends
 * the map itself as var-int keys and implants.
 */
package com.norlatix.cyberware;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** One player's installed implants, keyed by socket index. */
public record CyberwareSlots(Map<Integer, InstalledImplant> sockets) {
    /** A player with no installed cyberware. */
    public static final CyberwareSlots EMPTY = new CyberwareSlots(Map.of());

    /**
     * One sparse entry is an object with a "socket" integer and an "implant" field, decoded into a
     * Pair.
     */
    private static final Codec<Pair<Integer, InstalledImplant>> ENTRY = RecordCodecBuilder.create(instance -> instance
            .group(Codec.INT.fieldOf("socket").forGetter(Pair::getFirst),
                    InstalledImplant.CODEC.fieldOf("implant").forGetter(Pair::getSecond))
            .apply(instance, Pair::of));

    /**
     * Decodes entries through of() and encodes through entries(), which lists sockets in ascending
     * index order.
     */
    private static final Codec<CyberwareSlots> SPARSE = ENTRY.listOf()
            .xmap(CyberwareSlots::of, CyberwareSlots::entries);

    /** Plain implant lists are read with indexes taken from list position. */
    private static final Codec<CyberwareSlots> POSITIONAL = InstalledImplant.CODEC.listOf().xmap(list -> {
        // A TreeMap keeps the decoded sockets sorted before the constructor filters them.
        TreeMap<Integer, InstalledImplant> sockets = new TreeMap<>();
        // List position becomes the socket index: [a, b, c] gives 0→a, 1→b, 2→c. If b is not
        // installed, the constructor then drops it and leaves a gap at 1.
        for (int index = 0; index < list.size(); index++) sockets.put(index, list.get(index));
        return new CyberwareSlots(sockets);
    }, CyberwareSlots::slots);

    /**
     * Decoding tries the sparse form first and falls back to a plain list. Encoding uses the
     * sparse form, so the POSITIONAL encoder, which would lose indexes, is never used here.
     */
    public static final Codec<CyberwareSlots> CODEC = Codec.withAlternative(SPARSE, POSITIONAL);

    /** Also accepts a bare implant, installed in socket zero. */
    public static final Codec<CyberwareSlots> SINGLE_OR_LIST = Codec.withAlternative(CODEC,
            InstalledImplant.CODEC.xmap(implant ->
                            new CyberwareSlots(Map.of(0, implant)),
                    slots -> slots.get(0)));

    /**
     * Decoding builds a TreeMap and passes it through the canonical constructor, so received maps
     * are filtered the same way as saved ones.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CyberwareSlots> STREAM_CODEC =
            ByteBufCodecs.<RegistryFriendlyByteBuf, Integer, InstalledImplant, Map<Integer, InstalledImplant>>map(
                            size -> new TreeMap<>(), ByteBufCodecs.VAR_INT, InstalledImplant.STREAM_CODEC)
                    .map(CyberwareSlots::new, CyberwareSlots::sockets);

    /**
     * Reassigning the parameter replaces the stored component, so a record never holds the
     * caller's map.
     */
    public CyberwareSlots {
        // Keeps only installed implants at non-negative indexes.
        TreeMap<Integer, InstalledImplant> installed = new TreeMap<>();
        sockets.forEach((index, implant) -> {
            // Example: {-1→a, 0→b (not installed), 2→c} keeps only {2→c}.
            if (index >= 0 && implant.installed()) installed.put(index, implant);
        });
        // The view wraps a fresh local map, so later changes to the caller's map cannot reach this
        // record.
        sockets = Collections.unmodifiableSortedMap(installed);
    }

    private static CyberwareSlots of(List<Pair<Integer, InstalledImplant>> entries) {
        TreeMap<Integer, InstalledImplant> sockets = new TreeMap<>();
        // If two entries name the same socket, the later one wins.
        for (Pair<Integer, InstalledImplant> entry : entries) sockets.put(entry.getFirst(), entry.getSecond());
        return new CyberwareSlots(sockets);
    }

    private List<Pair<Integer, InstalledImplant>> entries() {
        ArrayList<Pair<Integer, InstalledImplant>> entries = new ArrayList<>();
        // Sorted map iteration yields pairs in ascending index order.
        sockets.forEach((index, implant) -> entries.add(Pair.of(index, implant)));
        return entries;
    }

    /** The installed implants in index order. */
    public List<InstalledImplant> slots() {
        // Indexes are dropped, so gaps collapse: sockets {0→a, 3→b} give [a, b].
        return List.copyOf(sockets.values());
    }

    public InstalledImplant get(int index) {
        // Missing and filtered-out sockets both read as InstalledImplant.EMPTY.
        return sockets.getOrDefault(index, InstalledImplant.EMPTY);
    }

    /**
     * Returns a new record and leaves this one unchanged. Putting an implant that is not installed
     * clears the socket, and a negative index has no effect, because the constructor filters both.
     */
    public CyberwareSlots with(int index, InstalledImplant implant) {
        TreeMap<Integer, InstalledImplant> next = new TreeMap<>(sockets);
        next.put(index, implant);
        return new CyberwareSlots(next);
    }
}
