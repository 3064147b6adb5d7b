package com.norlatix.netrunning;

import com.norlatix.config.ImplantSettings;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;

/** Every offensive or utility program the ICE suite can execute once installed. */
public enum Quickhack {
    // --- combat: a direct assault, spent RAM for raw damage ---
    SHORT_CIRCUIT(Kind.COMBAT, 10, 10, 0,
            "Electrical burst and EMP; extends Control hacks; mechanical targets take more."),
    OVERHEAT(Kind.COMBAT, 9, 40, 100,
            "Sets the target on fire and melts its armor; detonates Contagion."),
    CONTAGION(Kind.COMBAT, 12, 40, 160,
            "Poison spreads to four nearby targets; fire detonates it."),
    SYNAPSE_BURNOUT(Kind.COMBAT, 16, 60, 0,
            "Heavy damage that grows with spent RAM; kills extend Overclock."),

    // --- control: strip a target of a sense, a move, or a tool ---
    REBOOT_OPTICS(Kind.CONTROL, 7, 6, 300,
            "Blinds; critical and head hits deal more, and such a kill jumps on."),
    WEAPON_GLITCH(Kind.CONTROL, 6, 6, 280,
            "Pops the held weapon: no shooting or items, half melee damage."),
    CRIPPLE_MOVEMENT(Kind.CONTROL, 6, 6, 240,
            "Locks movement and jumping; melee hits on it deal more."),
    CYBERWARE_MALFUNCTION(Kind.CONTROL, 4, 6, 200,
            "Stacks to five: disables cyberware, burns, then overloads."),

    // --- covert: leave the net unseen and manage who is looking for you ---
    BAIT(Kind.COVERT, 4, 6, 300,
            "Lures the target to you; again, back where it came from. Players are pinged."),
    REQUEST_BACKUP(Kind.COVERT, 6, 40, 300,
            "Calls the nearest creature within 30 blocks; five on a Baited target."),
    MEMORY_WIPE(Kind.COVERT, 10, 30, 100,
            "The target forgets you for 5 seconds; a player cannot see you."),

    // --- ultimates: heavy RAM cost, deliberate closers ---
    SYSTEM_COLLAPSE(Kind.ULTIMATE, 28, 20, 0,
            "Kills the target without a death message."),
    CYBERPSYCHOSIS(Kind.ULTIMATE, 22, 30, 400,
            "The target attacks others for 20 seconds, or kills itself alone."),
    DETONATE_GRENADE(Kind.ULTIMATE, 24, 20, 0,
            "Explodes what the target carries, or an explosive block or creature."),
    SUICIDE(Kind.ULTIMATE, 24, 20, 0,
            "The target kills itself."),
    BLACKWALL_GATEWAY(Kind.ULTIMATE, 12, 60, 0,
            "Lethal; spreads to three enemies, each spread faster and dearer."),

    // --- devices: work blocks rather than creatures ---
    REMOTE_ACTIVATION(Kind.DEVICE, 2, 10, 0,
            "Opens and closes doors, switches lamps and other redstone devices."),
    TAKE_CONTROL(Kind.DEVICE, 4, 20, 0,
            "Look through a camera or work a control from afar, and hack from there.");

    public enum Kind { COMBAT, CONTROL, COVERT, ULTIMATE, DEVICE }

    public final Kind kind;
    /** Defaults; the live values are looked up by item() in the settings. */
    private final int ram, uploadTicks, duration;
    public final String id, description;

    /**
     * Arguments are the category, the default RAM cost, the upload time in ticks, the effect
     * duration in ticks with 0 for none, and the English description.
     */
    Quickhack(Kind kind, int ram, int uploadTicks, int durationTicks, String description) {
        this.kind = kind;
        this.ram = ram;
        this.uploadTicks = uploadTicks;
        this.duration = durationTicks;
        this.description = description;
        // Lower-cased with Locale.ROOT so the id never shifts with the server's default locale. It
        // feeds the card item id, config lookups and translation keys, so renaming a constant
        // renames all of them.
        this.id = name().toLowerCase(Locale.ROOT);
    }

    /** Defaults as a live lookup, so a pack's config edits apply. */
    public int ram() { return ImplantSettings.istat(item(), "ram", ram); }
    /**
     * The config key is named in seconds, while the default passed here is in ticks.
     */
    public int uploadTicks() { return ImplantSettings.ticks(item(), "upload_seconds", uploadTicks); }
    public int duration() {
        // A hack with no default duration stays at 0 whatever the config says.
        return duration == 0 ? 0 : ImplantSettings.ticks(item(), "duration_seconds", duration);
    }

    /** The card item's id for this hack. */
    public String item() { return "quickhack_" + id; }

    /** A device hack: runs from the suite but presses a control instead of hurting anyone. */
    public boolean device() { return kind == Kind.DEVICE; }

    /** A baseline hack, in the suite from the first jack-in. */
    public static final Set<Quickhack> BUILT_IN = EnumSet.of(REMOTE_ACTIVATION, TAKE_CONTROL);
    public boolean builtIn() { return BUILT_IN.contains(this); }

    /** Hacks that can target blocks: device hacks and Detonate Grenade. */
    public boolean blocks() { return device() || this == DETONATE_GRENADE; }

    /**
     * Translation keys follow the id, so a renamed constant needs its lang entries renamed too.
     */
    public Component title() { return Component.translatable("quickhack.norlatix." + id); }
    public Component details() { return Component.translatable("quickhack.norlatix." + id + ".description"); }

    /**
     * Null for an unknown id, so callers must check.
     */
    public static Quickhack byId(String id) {
        for (Quickhack h : values()) if (h.id.equals(id)) return h;
        return null;
    }

    /**
     * The index is declaration order, so reordering or inserting constants shifts every index
     * already stored or sent. Out of range gives null.
     */
    public static Quickhack byIndex(int i) {
        return i >= 0 && i < values().length ? values()[i] : null;
    }
}
