/*
 * Tests the server config for implant stats: every defined stat has a loaded value and a default
 * inside its own range, a reloaded server file changes how long berserk runs and cools down, and
 * entries outside their bounds or off their step are refused. loadServer sets the spec's values
 * and then posts the Reloading event on the host's mod bus, so reactions to a reload see the new
 * entries. Tests that change the file load an empty map in a finally block, because the host and
 * its config are shared with later tests.
 */
package com.norlatix.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.Installing;
import com.norlatix.cyberware.ZetatechBerserk;
import com.norlatix.example.ExampleHost;
import com.norlatix.netrunning.NetrunningPackets;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The stat defaults load, a changed server value changes an implant, and the spec keeps its bounds. */
class ConfigTest {

    /**
     * The same host the other test classes read through Booted, so players and config persist
     * between tests; each test therefore logs in under its own name and x position.
     */
    private static final ExampleHost HOST = Booted.HOST;

    /** Loads the server config file with these entries, as the host does on a (re)load. */
    private static void loadServer(Map<String, ?> file) {
        NorlatixConfig.SERVER.load(file);
        // Picks the registered ModConfig by spec identity; orElseThrow fails the test if the host
        // never registered the server spec.
        ModConfig server = HOST.container.configs.stream().filter(c -> c.getSpec() == NorlatixConfig.SERVER).findFirst().orElseThrow();
        // The event is posted after load, so anything reading values in response to it already
        // sees the new entries.
        HOST.modBus.post(new ModConfigEvent.Reloading(server));
    }

    /** Presses the operating-system key on this player's client. */
    private static void operatingSystemKey(ServerPlayer p) {
        Booted.send(p, new NetrunningPackets.OperatingSystem());
    }

    /**
     * Separate x values keep each test's players apart; the install goes the surgery route and
     * fails the test if refused.
     */
    private static ServerPlayer berserker(String name, double x) {
        ServerPlayer p = HOST.login(name);
        p.setPos(x, 64, 0);
        assertTrue(Installing.installStack(p, Implant.ZETATECH_BERSERK.stack()));
        return p;
    }

    @Test
    void defaultsLoadForEveryImplantAndTheGroupsTheJobsUse() {
        assertTrue(NorlatixConfig.SERVER.isLoaded());
        // Both maps must have the same key set, so a stat defined without a loaded value, or a
        // value with no definition, fails here.
        assertEquals(NorlatixConfig.DEFINITIONS.keySet(), NorlatixConfig.VALUES.keySet());
        for (Implant implant : Implant.values())
            assertTrue(NorlatixConfig.DEFINITIONS.containsKey(implant.id + ".capacity"), implant.id);
        for (String stat : List.of("blood_pump.healing_per_second", "zetatech_berserk.duration_seconds",
                "zetatech_berserk.cooldown_seconds", "kiroshi_optics.effect_seconds", "microgenerator.maximum_charges",
                "cyberdeck.duration_seconds"))
            assertTrue(NorlatixConfig.DEFINITIONS.containsKey(stat), stat);
        // Inclusive on both ends: a default equal to its min or max passes.
        NorlatixConfig.DEFINITIONS.values().forEach(d -> assertTrue(d.min() <= d.defaultValue() && d.defaultValue() <= d.max(), d.toString()));
    }

    @Test
    void changedCooldownAndDurationChangeWhatBerserkDoes() {
        ServerPlayer standard = berserker("ConfigStandard", 2700);
        operatingSystemKey(standard);
        // Seconds become ticks at 20 a second, so the 11 s default gives 220 active ticks.
        assertEquals(220, ZetatechBerserk.state(standard).activeTicks(), "the shipped default is the code's 11 s");
        operatingSystemKey(standard);
        // The second press ends the run and starts the cooldown; 500 ticks is 25 s at 20 a second.
        assertEquals(500, ZetatechBerserk.state(standard).cooldown());

        ServerPlayer tuned = berserker("ConfigTuned", 2710);
        try {
            // Entries here carry the implants. prefix, while ImplantSettings.stat reads the same
            // stats by implant id and stat name without it.
            loadServer(Map.of("implants.zetatech_berserk.duration_seconds", 1.0, "implants.zetatech_berserk.cooldown_seconds", 2.0));
            operatingSystemKey(tuned);
            assertEquals(20, ZetatechBerserk.state(tuned).activeTicks());
            HOST.tick(20);
            assertFalse(ZetatechBerserk.active(tuned), "berserk ran out after 1 s");
            // 2.0 s gives a 40-tick cooldown, allowed one tick of tolerance for when the countdown
            // began.
            assertEquals(40, ZetatechBerserk.state(tuned).cooldown(), 1);
            operatingSystemKey(tuned);
            assertFalse(ZetatechBerserk.active(tuned), "still cooling down");
            // 41 rather than 40 ticks leaves a tick of margin past the cooldown.
            HOST.tick(41);
            operatingSystemKey(tuned);
            assertTrue(ZetatechBerserk.active(tuned), "ready again after 2 s");
        } finally {
            // The empty map goes first so the tuned numbers do not outlive this test, then the
            // tuned player's berserk is ended.
            loadServer(Map.of());
            ZetatechBerserk.end(tuned, false);
        }
    }

    @Test
    void valuesOutsideTheirBoundsAreRefusedBySpec() {
        try {
            loadServer(Map.of("implants.zetatech_berserk.duration_seconds", 3.0, "implants.carapace.armor", 1.5));
            // 3.0 s sits inside its range and 1.5 lies on the half-point step, so both read back
            // as given.
            assertEquals(3.0, ImplantSettings.stat("zetatech_berserk", "duration_seconds", -1));
            assertEquals(1.5, ImplantSettings.stat("carapace", "armor", -1));
            // All three entries are invalid in one load, each for its own reason: over the max,
            // off the half-point step, and under the min.
            loadServer(Map.of("implants.zetatech_berserk.duration_seconds", 111.0, "implants.carapace.armor", 1.3,
                    "implants.zetatech_berserk.capacity", -1));
            assertEquals(11.0, ImplantSettings.stat("zetatech_berserk", "duration_seconds", -1), "above its max of 110 s");
            assertEquals(2.5, ImplantSettings.stat("carapace", "armor", -1), "armor comes in half points");
            assertEquals(35, ImplantSettings.istat("zetatech_berserk", "capacity", -1), "below its min of 0");
        } finally {
            loadServer(Map.of());
        }
    }
}
