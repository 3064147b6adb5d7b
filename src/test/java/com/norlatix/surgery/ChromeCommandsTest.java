/*
 * Runs /chrome command text through the server's dispatcher, as an operator or as a plain player.
 * Each result is read from that run's command source, whose successes and failures lists hold the
 * replies as text. The tests cover setting and resetting another player's capacity limit,
 * installing an implant into a named socket with the refusals it can give, and rejected input and
 * permission.
 */
package com.norlatix.surgery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import com.norlatix.config.NorlatixConfig;
import com.norlatix.cyberware.CyberwareCapacity;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.InventoryImplants;
import com.norlatix.example.ExampleHost;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** {@code /chrome}: the capacity limit, and implants wired in directly, for the caller or named players. */
class ChromeCommandsTest {
    private static final ExampleHost HOST = Booted.HOST;

    private static ServerPlayer operator(String name) {
        ServerPlayer player = HOST.login(name);
        // Opping the profile gives the player the permission the /chrome subcommands require.
        HOST.server.getPlayerList().op(player.getGameProfile());
        return player;
    }

    /** Runs the command text as the player types it; returns the source with the replies it got. */
    private static CommandSourceStack run(ServerPlayer player, String command) {
        // A new source per run keeps each run's replies apart.
        CommandSourceStack source = player.createCommandSourceStack();
        HOST.server.getCommands().performPrefixedCommand(source, command);
        return source;
    }

    private static List<String> keys(List<Component> replies) {
        return replies.stream().map(Component::getString).toList();
    }

    @Test
    void limitIsSetForATargetAndResetFollowsTheStartingCapacity() {
        ServerPlayer op = operator("ChromeLimitOp"), target = HOST.login("ChromeLimitTarget");
        CommandSourceStack set = run(op, "/chrome limit 120 ChromeLimitTarget");
        assertEquals(120, CyberwareCapacity.limit(target));
        assertEquals(List.of("commands.norlatix.chrome.status"), keys(set.successes));

        // reset follows the configured starting capacity at the moment it runs, shown by raising
        // it 12 first; finally puts it back for the other tests.
        int starting = NorlatixConfig.STARTING_CAPACITY.get();
        NorlatixConfig.STARTING_CAPACITY.set(starting + 12);
        try {
            run(op, "/chrome limit reset ChromeLimitTarget");
            assertEquals(starting + 12, CyberwareCapacity.limit(target));
        } finally {
            NorlatixConfig.STARTING_CAPACITY.set(starting);
        }
    }

    @Test
    void installWiresTheImplantInAndARefusalIsAnswered() {
        ServerPlayer op = operator("ChromeInstallOp");
        // The command fills socket 1 of the circulatory system directly, and the main hand stays
        // empty.
        CommandSourceStack done = run(op, "/chrome install norlatix:blood_pump circulatory_system 1");
        assertTrue(InventoryImplants.get(op, InventoryImplants.CIRCULATORY).get(1).item().is(CyberwareItems.BLOOD_PUMP.get()));
        assertTrue(done.failures.isEmpty() && op.getMainHandItem().isEmpty());

        // The two refusals answer with socket_full and not_installable, and afterwards only the
        // blood pump counts as installed.
        CommandSourceStack full = run(op, "/chrome install norlatix:second_heart circulatory_system 3");
        assertEquals(List.of("message.norlatix.socket_full"), keys(full.failures));
        CommandSourceStack wrong = run(op, "/chrome install norlatix:blood_pump skeleton 0");
        assertEquals(List.of("commands.norlatix.chrome.not_installable"), keys(wrong.failures));
        assertEquals(1, CyberwareCapacity.installed(op).stream().filter(s -> !s.isEmpty()).count());
    }

    @Test
    void theParserAndThePermissionRejectBadCalls() {
        ServerPlayer op = operator("ChromeParserOp"), player = HOST.login("ChromeNoPermission");
        int limit = CyberwareCapacity.limit(op);
        // A non-number, a limit above the allowed range and an unknown item each give exactly one
        // failure and no success.
        for (String bad : List.of("/chrome limit lots", "/chrome limit 10001", "/chrome install norlatix:no_such_item circulatory_system 0")) {
            CommandSourceStack source = run(op, bad);
            assertTrue(source.successes.isEmpty() && source.failures.size() == 1, bad);
        }
        assertEquals(limit, CyberwareCapacity.limit(op));
        // A player who is not an operator is refused, and the limit stays as it was.
        CommandSourceStack denied = run(player, "/chrome limit 500");
        assertTrue(denied.successes.isEmpty() && denied.failures.size() == 1);
        assertEquals(limit, CyberwareCapacity.limit(player));
    }
}
