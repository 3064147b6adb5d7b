/*
 * Builds two NeoForge config specs, a server spec and a client spec, and exposes their values
 * through static fields and fallback-aware accessors. At class load, three bundled JSON files are
 * read into DEFINITIONS first. The first static block then defines the fixed server settings,
 * recording each numeric one in NUMBERS. It then walks DEFINITIONS to add one numeric entry per
 * implant stat, recording each in VALUES. The second static block builds the client visual
 * toggles. register must be called with the mod container to attach both specs, and until a spec
 * is loaded the accessors return declared defaults.
 */
package com.norlatix.config;

import com.google.gson.JsonParser;
import com.norlatix.cyberware.CyberwareCapacity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class NorlatixConfig {
    /**
     * One stat read from the defaults JSON. The unit picks the value type in the server block:
     * "half armor points" gives a validated number, "integer" gives an int range, and any other
     * unit gives a double range.
     */
    public record Stat(String section, String implant, String key, double defaultValue, double min, double max, String unit) { }
    /**
     * Field initializers and static blocks run in textual order, so this map is complete before
     * the first static block iterates it. Its insertion order is implants, then quickhacks, then
     * slots.
     */
    public static final Map<String, Stat> DEFINITIONS = definitions();
    /**
     * Keyed "implant.stat" with no section prefix. The wildcard Number type covers the int, double
     * and custom-validated entries built in the loop.
     */
    public static final Map<String, ModConfigSpec.ConfigValue<? extends Number>> VALUES = new LinkedHashMap<>();
    /**
     * Keyed "section.key", for example "cyberpsychosis.strain.pet_range". It must be initialized
     * above the static block, because number() writes into it there and would otherwise hit a null
     * map.
     */
    public static final Map<String, ModConfigSpec.DoubleValue> NUMBERS = new LinkedHashMap<>();

    // Server settings.
    public static final ModConfigSpec.BooleanValue HUMANITY_ENABLED;
    public static final ModConfigSpec.BooleanValue CAPACITY_ENABLED;
    public static final ModConfigSpec.IntValue STARTING_CAPACITY;
    public static final ModConfigSpec.DoubleValue CHROME_CAP, CHROME_PER_POINT, USE_LOSS,
        ARM_HIT_LOSS, QUICKHACK_LOSS, OVERFLOW_MULTIPLIER, REINSTALL_PENALTY, STRAIN_RECOVERY, PET_RECOVERY, PET_RANGE,
        KILL_CREATURE, KILL_PERSON, PET_DIED, PET_KILLED, EPISODE_HUMANITY, SPACING_OUT_HUMANITY,
        LOSING_CONTROL_HUMANITY, PSYCHO_DEATH_HUMANITY, EPISODE_CHANCE_START, EPISODE_CHANCE_MAX,
        SPACING_OUT_CHANCE, HALLUCINATION_CHANCE, ATTACK_CHANCE_START, ATTACK_CHANCE_MAX,
        ATTACK_SECONDS_START, ATTACK_SECONDS_MAX, SHORT_CIRCUIT_CHANCE, SHORT_CIRCUIT_COOLDOWN,
        STANDARD_SUPPRESSED, STANDARD_DURATION, STANDARD_RETURN, MILITARY_SUPPRESSED, MILITARY_DURATION,
        MILITARY_RETURN, BOSS_HEALTH, BOSS_LETHAL_DAMAGE, BOSS_BLACKWALL_DAMAGE, BOSS_RAM_MULTIPLIER,
        BOSS_LETHAL_COOLDOWN;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> LAUNCHER_BLACKLIST;

    /**
     * Assigned only at the end of the first static block, after every push has been matched by a
     * pop.
     */
    public static final ModConfigSpec SERVER;

    /**
     * CLIENT is built by the second static block, which also runs during class initialization, so
     * both specs exist by the time this method body executes.
     */
    public static void register(ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, SERVER);
        container.registerConfig(ModConfig.Type.CLIENT, CLIENT);
    }

    /**
     * Returns a fresh immutable copy so callers cannot alter the config's list, or an empty list
     * before the server config loads.
     */
    public static List<String> launcherBlacklist() {
        return SERVER.isLoaded() ? List.copyOf(LAUNCHER_BLACKLIST.get()) : List.of();
    }

    /**
     * Before loading this reports true, which is the same default that define gives the setting.
     */
    public static boolean humanityEnabled() {
        return !SERVER.isLoaded() || HUMANITY_ENABLED.get();
    }

    public static boolean capacityEnabled() {
        return !SERVER.isLoaded() || CAPACITY_ENABLED.get();
    }

    /**
     * The fallback is the same constant used as the declared default, so loaded and unloaded
     * defaults agree.
     */
    public static int startingCapacity() {
        return SERVER.isLoaded() ? STARTING_CAPACITY.get() : CyberwareCapacity.DEFAULT_LIMIT;
    }

    /**
     * Use this instead of value.get() for any DoubleValue, since it falls back to the declared
     * default when the server spec is not loaded.
     */
    public static double get(ModConfigSpec.DoubleValue value) {
        return SERVER.isLoaded() ? value.get() : value.getDefault();
    }

    // Config seconds convert to ticks here, clamped to at least one tick.
    public static int ticks(ModConfigSpec.DoubleValue seconds) {
        // Multiplies by 20 ticks per second and rounds, for example 0.5 s gives 10 ticks, while
        // 0.01 s rounds to 0 and is raised to 1.
        return Math.max(1, (int) Math.round(get(seconds) * 20));
    }

    /**
     * Defines a ranged double under the builder's current path and registers it in NUMBERS under
     * section.key. The section string must match the pushed path, because it is used only for the
     * translation key and the map key, not for placement.
     */
    private static ModConfigSpec.DoubleValue number(
        ModConfigSpec.Builder builder, String section, String key, String comment,
        double value, double min, double max
    ) {
        var number = builder.comment(comment)
            .translation("config.norlatix." + section + "." + key)
            .defineInRange(key, value, min, max);
        NUMBERS.put(section + "." + key, number);
        return number;
    }

    static {
        // Every push below must be balanced by pops before build. Nested sections push once per
        // level, and pop(2) closes two levels at once.
        var server = new ModConfigSpec.Builder();

        // The systems section holds the two switches that other getters fall back to true or
        // default for.
        server.translation("config.norlatix.systems").push("systems");
        CAPACITY_ENABLED = server.comment(
                "Turn the cyberware capacity limit on or off. When on, going over the limit shows red"
                + " and multiplies chrome-use Humanity loss (Cyberpsychosis > Chrome Use)."
            )
            .translation("config.norlatix.capacity_enabled")
            .define("capacity_enabled", true);
        STARTING_CAPACITY = server.comment(
                "Cyberware capacity a new player starts with. Create advancements, cyber limbs"
                + " and the Chrome Compressor add more."
            )
            .translation("config.norlatix.starting_capacity")
            .defineInRange("starting_capacity", CyberwareCapacity.DEFAULT_LIMIT, 0, CyberwareCapacity.MAX_LIMIT);
        server.pop();

        // The cyberpsychosis section stays open across its six subsections and is closed together
        // with the last subsection by pop(2).
        server.translation("config.norlatix.cyberpsychosis").push("cyberpsychosis");
        // The dotted string serves both as the translation path and as the NUMBERS prefix, for
        // example "cyberpsychosis.humanity.installed_chrome_cap".
        String humanity = "cyberpsychosis.humanity";
        server.translation("config.norlatix." + humanity).push("humanity");
        HUMANITY_ENABLED = server.comment("Turn the whole Humanity and cyberpsychosis system on or off.")
            .translation("config.norlatix." + humanity + ".enabled")
            .define("enabled", true);
        CHROME_CAP = number(server, humanity, "installed_chrome_cap",
            "Most Humanity that installed chrome alone can take (%). Using chrome can take the rest.",
            30, 0, 100);
        // The default is 1/12, so 12 capacity points cost 1% Humanity.
        CHROME_PER_POINT = number(server, humanity, "installed_chrome_per_capacity_point",
            "Humanity lost for each point of installed cyberware capacity (%). Cyber limbs add their own loss (Implant stats).",
            0.08333333333333333, 0, 100);
        server.pop();

        String use = "cyberpsychosis.chrome_use";
        server.translation("config.norlatix." + use).push("chrome_use");
        // The worked example in the comment uses this default: 44 capacity times 0.002 gives
        // 0.088% per use.
        USE_LOSS = number(server, use, "per_implant_use",
            "Permanent Humanity loss each time you use an implant, per capacity point of that"
                + " implant (%). A 44-capacity Sandevistan costs 44 times this. Never wears off.",
            0.002, 0, 100);
        ARM_HIT_LOSS = number(server, use, "per_arm_hardware_hit",
            "Permanent Humanity loss for each creature an arm implant hits (%).", 0.015, 0, 100);
        QUICKHACK_LOSS = number(server, use, "per_quickhack_ram",
            "Permanent Humanity loss for each RAM spent on a quickhack (%).", 0.0016, 0, 100);
        // Chrome-use loss is multiplied by used / limit, so adding over the
        // limit costs more: one point over counts this many extra times.
        OVERFLOW_MULTIPLIER = number(server, use, "overflow_multiplier",
            "All chrome-use loss is multiplied by used capacity / capacity limit."
                + " Each point over the limit counts this many extra times"
                + " (needs the capacity limit on in Systems).",
            4, 0, 1000);
        // Removing chrome converts its share of what your use lost into strain.
        // Reinstalling while that strain sits makes all of it permanent, times
        // this.
        REINSTALL_PENALTY = number(server, use, "reinstall_penalty",
            "Removing chrome turns its share of chrome-use loss into strain."
                + " Installing any chrome while you still carry strain turns all of it back into"
                + " permanent loss, times this.",
            1.25, 0, 100);
        server.pop();

        String strain = "cyberpsychosis.strain";
        server.translation("config.norlatix." + strain).push("strain");
        STRAIN_RECOVERY = number(server, strain, "recovery_per_minute",
            "Strain (temporary Humanity loss) recovered per minute. Paused while Cyberpsycho.",
            0.5, 0, 6000);
        PET_RECOVERY = number(server, strain, "pet_recovery_multiplier",
            "Strain recovery is multiplied by this while one of your tamed animals is near.",
            2, 0, 100);
        PET_RANGE = number(server, strain, "pet_range",
            "Blocks a tamed animal can be from you to count as near.", 8, 0, 64);
        KILL_CREATURE = number(server, strain, "creature_kill",
            "Strain for killing a creature (%).", 0.25, 0, 100);
        KILL_PERSON = number(server, strain, "person_kill",
            "Strain for killing a player, villager, wandering trader or someone else's pet (%).",
            1, 0, 100);
        PET_DIED = number(server, strain, "own_pet_died",
            "Strain when your tamed animal dies (%).", 15, 0, 100);
        PET_KILLED = number(server, strain, "own_pet_killed_by_you",
            "Strain when you kill your own tamed animal, instead of the above (%).", 30, 0, 100);
        server.pop();

        String stages = "cyberpsychosis.stages";
        server.translation("config.norlatix." + stages).push("stages");
        EPISODE_HUMANITY = number(server, stages, "flickers_below_humanity",
            "Episodes start at this Humanity (%): short glitches, with your eyes glitching for others.",
            60, 1, 100);
        SPACING_OUT_HUMANITY = number(server, stages, "spacing_out_below_humanity",
            "From this Humanity (%) episodes can also zone you out"
                + " (longer distortion, muffled sound) and show hallucinations.",
            40, 0, 100);
        LOSING_CONTROL_HUMANITY = number(server, stages, "losing_control_below_humanity",
            "From this Humanity (%) episodes can also force attacks,"
                + " and using implants can Short Circuit you.",
            20, 0, 100);
        PSYCHO_DEATH_HUMANITY = number(server, stages, "humanity_after_cyberpsycho_death",
            "At 0% Humanity you become a Cyberpsycho. Dying ends it and leaves you at this Humanity (%).",
            10, 0, 100);
        server.pop();

        String episodes = "cyberpsychosis.episodes";
        server.translation("config.norlatix." + episodes).push("episodes");
        // The lower bound is 0.001 rather than 0, so neither the start nor the near-zero chance
        // can be configured as zero.
        EPISODE_CHANCE_START = number(server, episodes, "chance_per_second_at_start",
            "Chance of an episode each second when episodes start (%).", 1, 0.001, 100);
        EPISODE_CHANCE_MAX = number(server, episodes, "chance_per_second_near_zero",
            "Chance of an episode each second near 0% Humanity (%). It rises smoothly between the two.",
            50, 0.001, 100);
        SPACING_OUT_CHANCE = number(server, episodes, "spacing_out_chance",
            "Once spacing out: chance an episode zones you out (%).", 50, 0, 100);
        HALLUCINATION_CHANCE = number(server, episodes, "hallucination_chance",
            "Once spacing out: chance an episode shows a hallucination"
                + " (another player, a dead pet, a Wither or Warden) (%).", 50, 0, 100);
        ATTACK_CHANCE_START = number(server, episodes, "forced_attack_chance",
            "Once losing control: chance an episode makes you attack whatever you look at (%).",
            25, 0, 100);
        ATTACK_CHANCE_MAX = number(server, episodes, "forced_attack_chance_near_zero",
            "The same chance near 0% Humanity (%).", 60, 0, 100);
        ATTACK_SECONDS_START = number(server, episodes, "forced_attack_seconds",
            "How long a forced attack keeps clicking when losing control starts.", 1, 0, 60);
        ATTACK_SECONDS_MAX = number(server, episodes, "forced_attack_seconds_near_zero",
            "How long a forced attack keeps clicking near 0% Humanity.", 3, 0, 60);
        SHORT_CIRCUIT_CHANCE = number(server, episodes, "short_circuit_chance_near_zero",
            "Once losing control: chance an implant use Short Circuits you,"
                + " rising from 0 to this near 0% Humanity (%).", 25, 0, 100);
        SHORT_CIRCUIT_COOLDOWN = number(server, episodes, "short_circuit_cooldown_seconds",
            "Least seconds between two implant Short Circuits.", 5, 0, 3600);
        server.pop();

        String doses = "cyberpsychosis.immunosuppressants";
        server.translation("config.norlatix." + doses).push("immunosuppressants");
        // The four clears_percent and minutes values here are read by the dose logic through
        // get(), like every other NUMBERS entry.
        STANDARD_SUPPRESSED = number(server, doses, "standard_clears_percent",
            "Humanity loss a Standard dose clears (%). Strain goes first, then permanent loss.",
            50, 0, 100);
        STANDARD_DURATION = number(server, doses, "standard_minutes",
            "Minutes a Standard dose keeps it cleared. Standard cannot end the Cyberpsycho state.",
            50, 0.01, 1440);
        STANDARD_RETURN = number(server, doses, "standard_return_seconds_per_percent",
            "When a Standard dose wears off, seconds for each 1% to come back.", 5, 0.05, 3600);
        MILITARY_SUPPRESSED = number(server, doses, "military_clears_percent",
            "Humanity loss a Military dose clears (%). Strain goes first, then permanent loss.",
            100, 0, 100);
        MILITARY_DURATION = number(server, doses, "military_minutes",
            "Minutes a Military dose keeps it cleared. Military ends the Cyberpsycho state.",
            10, 0.01, 1440);
        MILITARY_RETURN = number(server, doses, "military_return_seconds_per_percent",
            "When a Military dose wears off, seconds for each 1% to come back.", 1, 0.05, 3600);
        // Closes both immunosuppressants and the enclosing cyberpsychosis section.
        server.pop(2);

        server.translation("config.norlatix.bosses").push("bosses");
        // The section is a single level, so "bosses" is both the pushed path and the NUMBERS
        // prefix, for example "bosses.boss_max_health".
        BOSS_HEALTH = number(server, "bosses", "boss_max_health",
            "Mobs with at least this max health count as bosses.", 150, 1, 1000000);
        BOSS_LETHAL_DAMAGE = number(server, "bosses", "lethal_damage_fraction",
            "Suicide, System Collapse and lone Cyberpsychosis damage to a boss, as a fraction of its max health.",
            0.25, 0, 1);
        BOSS_BLACKWALL_DAMAGE = number(server, "bosses", "blackwall_damage_fraction",
            "Blackwall Gateway damage to a boss, as a fraction of its max health.",
            0.4, 0, 1);
        BOSS_RAM_MULTIPLIER = number(server, "bosses", "lethal_ram_multiplier",
            "RAM cost multiplier for lethal quickhacks on bosses.", 1.5, 1, 10);
        BOSS_LETHAL_COOLDOWN = number(server, "bosses", "lethal_cooldown_seconds",
            "Seconds before a boss can take another lethal quickhack.", 10, 0, 3600);
        server.pop();

        server.translation("config.norlatix.launcher").push("launcher");
        // Entries must be strings of at most 256 characters. The supplier yields an empty string
        // as the element added when the list is edited.
        LAUNCHER_BLACKLIST = server.comment(
                "Items the Projectile Launch System will not fire: item ids (minecraft:tnt),"
                + " item tags (#createbigcannons:big_cartridges) or whole mods (createbigcannons:*)."
            )
            .translation("config.norlatix.launcher.ammo_blacklist")
            .defineListAllowEmpty("ammo_blacklist", List.of(), () -> "",
                entry -> entry instanceof String id && id.length() <= 256);
        server.pop();

        // These track the currently open section and implant group, and null means nothing is open
        // yet. Definitions sharing a section or group must be adjacent in DEFINITIONS, because any
        // change of name closes the open level and pushes a new one.
        String section = null;
        String group = null;
        for (var definition : DEFINITIONS.values()) {
            if (!definition.section().equals(section)) {
                // Closes the open implant group and the previous section before the new section is
                // pushed.
                if (section != null) server.pop(2);
                section = definition.section();
                group = null;
                server.translation("config.norlatix." + section).push(section);
            }
            // A new group inside the same section closes only the previous group, and the section
            // stays pushed.
            if (!definition.implant().equals(group)) {
                if (group != null) server.pop();
                group = definition.implant();
                // Slot groups are named like their category screen, all others like their item.
                server.translation(
                    (section.equals("slots") ? "screen.norlatix.category." : "item.norlatix.")
                        + group).push(group);
            }
            // The stat translation key uses the group and key only, so the same implant stat
            // shares its key across sections.
            var builder = server.translation("config.norlatix.stat." + group + "." + definition.key());
            // For half armor points the value must be a finite Number within min..max whose double
            // is whole, so 2.5 gives 5 and passes, while 2.3 gives 4.6 and is rejected. For
            // integer units the default, min and max are truncated by the int casts, so 2.7
            // becomes 2.
            var value = definition.unit().equals("half armor points")
                ? builder.define(definition.key(), definition.defaultValue(), raw -> raw instanceof Number n
                    && Double.isFinite(n.doubleValue()) && n.doubleValue() >= definition.min()
                    && n.doubleValue() <= definition.max()
                    && Math.abs(n.doubleValue() * 2 - Math.rint(n.doubleValue() * 2)) < .000000001)
                : definition.unit().equals("integer")
                    ? builder.defineInRange(definition.key(), (int) definition.defaultValue(),
                        (int) definition.min(), (int) definition.max())
                    : builder.defineInRange(definition.key(),
                        definition.defaultValue(), definition.min(), definition.max());
            // Stored under group.key, matching the DEFINITIONS key, so a stat's definition and its
            // live value can be looked up with the same string.
            VALUES.put(group + "." + definition.key(), value);
        }
        // Closes the last group and section opened by the loop. The fixed sections above were
        // already popped, so build sees a balanced builder.
        server.pop(2);
        SERVER = server.build();
    }

    // The cyberpsychosis screen-distortion effect is pure client-side eye
    // candy, so its switch lives in the client file: each player may turn it
    // off without asking the server. Episodes, sounds and involuntary attacks
    // are server truth and always apply.
    public static final ModConfigSpec.BooleanValue PSYCHOSIS_VFX;
    /**
     * These three toggles, like PSYCHOSIS_VFX, are client-only and are read through the accessors
     * below.
     */
    public static final ModConfigSpec.BooleanValue TIME_SLOW_VFX;
    public static final ModConfigSpec.BooleanValue BERSERK_VFX;
    public static final ModConfigSpec.BooleanValue QUICKHACK_VFX;
    /**
     * Built by the second static block below, separately from SERVER, and registered as the client
     * config type.
     */
    public static final ModConfigSpec CLIENT;

    /**
     * Each visual toggle reports true until the client config is loaded, matching its declared
     * default.
     */
    public static boolean psychosisVfx() {
        return !CLIENT.isLoaded() || PSYCHOSIS_VFX.get();
    }

    public static boolean timeSlowVfx() {
        return !CLIENT.isLoaded() || TIME_SLOW_VFX.get();
    }

    public static boolean berserkVfx() {
        return !CLIENT.isLoaded() || BERSERK_VFX.get();
    }

    public static boolean quickhackVfx() {
        return !CLIENT.isLoaded() || QUICKHACK_VFX.get();
    }

    static {
        // The client spec has one section, visuals, which is pushed once and popped before build.
        var client = new ModConfigSpec.Builder();
        client.translation("config.norlatix.visuals").push("visuals");
        PSYCHOSIS_VFX = client.comment(
                "Show cyberpsychosis screen distortion."
                    + " Does not disable episodes, sounds or involuntary attacks."
            )
            .translation("config.norlatix.psychosis_vfx")
            .define("cyberpsychosis_vfx", true);
        TIME_SLOW_VFX = client.comment("Show time slow filter and afterimages.")
            .translation("config.norlatix.time_slow_vfx")
            .define("time_slow_vfx", true);
        BERSERK_VFX = client.comment("Show screen filter for Berserk.")
            .translation("config.norlatix.berserk_vfx")
            .define("berserk_vfx", true);
        QUICKHACK_VFX = client.comment(
                "Show screen effects when you are hit by a quickhack. World effects stay visible."
            )
            .translation("config.norlatix.quickhack_vfx")
            .define("quickhack_vfx", true);
        client.pop();
        CLIENT = client.build();
    }

    /**
     * The result is wrapped unmodifiable, so DEFINITIONS cannot be changed after class
     * initialization.
     */
    private static Map<String, Stat> definitions() {
        var definitions = new LinkedHashMap<String, Stat>();
        // The call order sets the iteration order of DEFINITIONS and so the order of sections in
        // the server file.
        read(definitions, "implants", "/config/norlatix-implant-defaults.json");
        read(definitions, "quickhacks", "/config/norlatix-quickhack-defaults.json");
        read(definitions, "slots", "/config/norlatix-slot-defaults.json");
        return Collections.unmodifiableMap(definitions);
    }

    /**
     * Expects a JSON object of implant names, each mapping stat keys to objects with default, min,
     * max and unit. Each stat becomes a Stat tagged with the given section.
     */
    private static void read(Map<String, Stat> definitions, String section, String path) {
        try (var stream = NorlatixConfig.class.getResourceAsStream(path)) {
            // A missing resource throws here. Because this runs during static initialization, the
            // class then fails to initialize.
            if (stream == null) throw new IllegalStateException("Missing config defaults " + path);
            var json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            for (var implant : json.entrySet())
                for (var entry : implant.getValue().getAsJsonObject().entrySet()) {
                    var value = entry.getValue().getAsJsonObject();
                    var stat = new Stat(section, implant.getKey(), entry.getKey(),
                        value.get("default").getAsDouble(), value.get("min").getAsDouble(),
                        value.get("max").getAsDouble(), value.get("unit").getAsString());
                    // The map key omits the section, so a later file with the same implant and
                    // stat pair replaces the earlier Stat in place.
                    definitions.put(stat.implant() + "." + stat.key(), stat);
                }
        } catch (IOException exception) {
            // Read errors are rethrown unchecked, because a static initializer cannot throw
            // checked exceptions.
            throw new IllegalStateException(exception);
        }
    }
}
