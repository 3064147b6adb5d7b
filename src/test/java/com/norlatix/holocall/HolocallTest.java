/*
 * Tests the holocall commands (call, accept, chat routed only to the partner, and end), refusal
 * when either side lacks Kiroshi optics, a changed server config value reaching the client
 * snapshot and the tooltip, and the creative tab's contents. Players log in at distinct x
 * positions and may get optics installed. Commands run through the host server's dispatcher.
 * Results are read from chat messages, from the payloads recorded in PacketDistributor.SENT, and
 * from tooltips flattened into translation keys with their arguments.
 */
package com.norlatix.holocall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import com.norlatix.config.ConfigSync;
import com.norlatix.config.NorlatixConfig;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.Installing;
import com.norlatix.cyberware.PlayerData;
import com.norlatix.example.ExampleHost;
import com.norlatix.surgery.SurgeryBlocks;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Holocall, the config mirror with its tooltip, and the creative tab. */
class HolocallTest {

    /**
     * All tests share the one booted host, its server and its level.
     */
    private static final ExampleHost HOST = Booted.HOST;

    private static ServerPlayer player(String name, double x, boolean optics) {
        ServerPlayer p = HOST.login(name);
        p.setPos(x, 64, 0);
        // If the install is refused, the test fails here rather than later.
        if (optics) assertTrue(Installing.installStack(p, Implant.KIROSHI_OPTICS.stack()));
        return p;
    }

    private static int run(ServerPlayer p, String command) {
        // Returns the command's result; these tests treat 1 as success and 0 as refusal.
        return HOST.server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
    }

    private static String key(Component c) {
        // A translatable component gives its key, and any other component gives its plain text.
        return c.getContents() instanceof TranslatableContents t ? t.getKey() : c.getString();
    }

    private static int lastState(ServerPlayer p) {
        // Keeps payloads of type State sent to this player, and the reduce keeps the last one. The
        // result is -1 when none was ever sent.
        return PacketDistributor.SENT.stream().filter(s -> s.to() == p && s.payload() instanceof Holocall.State)
                .map(s -> ((Holocall.State) s.payload()).kind()).reduce((a, b) -> b).orElse(-1);
    }

    @Test
    void callAcceptChatToThePartnerOnlyThenEnd() {
        ServerPlayer caller = player("HoloCaller", 2400, true);
        ServerPlayer callee = player("HoloCallee", 2410, true);
        ServerPlayer bystander = player("HoloBystander", 2420, true);
        assertEquals(1, run(caller, "/call HoloCallee"));
        assertEquals(Holocall.State.OUTGOING, lastState(caller));
        assertEquals(Holocall.State.INCOMING, lastState(callee));
        // Accepting turns the caller's state to CONNECTED and marks both players as in a call.
        assertEquals(1, run(callee, "/call accept"));
        assertEquals(Holocall.State.CONNECTED, lastState(caller));
        assertTrue(caller.getData(PlayerData.IN_CALL) && callee.getData(PlayerData.IN_CALL));

        // Cleared so that only messages caused by the chat line below are counted.
        callee.receivedMessages.clear();
        bystander.receivedMessages.clear();
        // post returns the event; being canceled means the line is not broadcast.
        ServerChatEvent chat = NeoForge.EVENT_BUS.post(new ServerChatEvent(caller, Component.literal("meet at the bridge")));
        assertTrue(chat.isCanceled(), "the line is not broadcast");
        assertEquals(List.of("chat.norlatix.call.message"), callee.receivedMessages.stream().map(HolocallTest::key).toList());
        assertTrue(bystander.receivedMessages.isEmpty());
        // The partner also gets the line as a Line payload, and it is the last payload recorded.
        assertTrue(PacketDistributor.SENT.getLast().to() == callee
                && PacketDistributor.SENT.getLast().payload() instanceof Holocall.Line line
                && line.text().getString().equals("meet at the bridge"));

        assertEquals(1, run(caller, "/call end"));
        assertEquals(Holocall.State.NONE, lastState(callee));
        assertFalse(caller.getData(PlayerData.IN_CALL) || callee.getData(PlayerData.IN_CALL));
        // Once the call has ended, chat is no longer intercepted.
        assertFalse(NeoForge.EVENT_BUS.post(new ServerChatEvent(caller, Component.literal("hello?"))).isCanceled());
        // Ending again with no call returns 0.
        assertEquals(0, run(caller, "/call end"));
    }

    @Test
    void callWithoutOpticsOnEitherEndIsRefused() {
        ServerPlayer caller = player("HoloOptic", 2500, true);
        ServerPlayer blind = player("HoloBlind", 2510, false);
        assertEquals(0, run(caller, "/call HoloBlind"));
        assertEquals("commands.norlatix.call.target_no_optics", key(caller.receivedMessages.getLast()));
        // Without optics, accepting is refused, as is placing a call.
        assertEquals(0, run(blind, "/call accept"));
        assertEquals(0, run(blind, "/call HoloOptic"));
        assertEquals("commands.norlatix.call.no_optics", key(blind.receivedMessages.getLast()));
        // The player without optics was never sent a call state.
        assertEquals(-1, lastState(blind));
    }

    @Test
    void changedServerValueReachesTheClientAndTheTooltip() {
        ServerPlayer viewer = player("ConfigViewer", 2600, false);
        ItemStack pump = CyberwareItems.BLOOD_PUMP.toStack();
        // Default lines: a capacity of 15 and a cooldown of 30 seconds, with the description
        // present.
        assertEquals(List.of("item.norlatix.blood_pump", "tooltip.norlatix.blood_pump", "tooltip.norlatix.blood_pump_charges",
                "tooltip.norlatix.slot(screen.norlatix.category.circulatory_system)",
                "tooltip.norlatix.capacity(15)", "tooltip.norlatix.cooldown(tooltip.norlatix.cooldown_seconds(30))"), tooltip(pump, viewer));
        // The finally block reloads the server config with an empty map and ticks, as after the
        // first change, so the changed values do not linger into other tests.
        try {
            loadServer(Map.of("implants.blood_pump.healing_per_second", 2.5));
            // Cleared so that findFirst below can only pick a snapshot sent after this reload.
            PacketDistributor.SENT.clear();
            HOST.tick(20);
            ConfigSync.Snapshot sent = PacketDistributor.SENT.stream().filter(s -> s.to() == viewer && s.payload() instanceof ConfigSync.Snapshot)
                    .map(s -> (ConfigSync.Snapshot) s.payload()).findFirst().orElseThrow();
            assertEquals(2.5, sent.stats().get("blood_pump.healing_per_second"));
            List<String> lines = tooltip(pump, viewer);
            assertTrue(lines.contains("tooltip.norlatix.configured_effects"), lines.toString());
            assertTrue(lines.contains("tooltip.norlatix.configured_stat(config.norlatix.stat.blood_pump.healing_per_second, 2.5)"), lines.toString());
            assertFalse(lines.contains("tooltip.norlatix.blood_pump"), "configured stats replace the description");

            // No ticks run between this load and the tooltip read; the cooldown of 12.0 appears as
            // 12.
            loadServer(Map.of("implants.blood_pump.cooldown_seconds", 12.0));
            lines = tooltip(pump, viewer);
            assertTrue(lines.contains("tooltip.norlatix.cooldown(tooltip.norlatix.cooldown_seconds(12))"), lines.toString());
        } finally {
            loadServer(Map.of());
            HOST.tick(20);
        }
    }

    private static void loadServer(Map<String, ?> file) {
        // Values are loaded into the SERVER spec first, then Reloading is posted for the container
        // config that holds that spec; orElseThrow fails if no such config was registered.
        NorlatixConfig.SERVER.load(file);
        HOST.modBus.post(new ModConfigEvent.Reloading(HOST.container.configs.stream()
                .filter(c -> c.getSpec() == NorlatixConfig.SERVER).findFirst().orElseThrow()));
    }

    /** The tooltip as the client builds it, each line as its translation key with its arguments. */
    private static List<String> tooltip(ItemStack stack, ServerPlayer viewer) {
        // Built with an empty context, the viewer as the player and the normal flag.
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, viewer, TooltipFlag.NORMAL).stream().map(HolocallTest::flat).toList();
    }

    private static String flat(Object o) {
        // Flattens recursively. For example, a cooldown line whose single argument is a
        // translatable seconds component holding 30 becomes
        // tooltip.norlatix.cooldown(tooltip.norlatix.cooldown_seconds(30)); the 30 is not a
        // component, so it goes through String.valueOf. Components with no arguments go through
        // key.
        if (!(o instanceof Component c)) return String.valueOf(o);
        return c.getContents() instanceof TranslatableContents t && t.getArgs().length > 0
                ? t.getKey() + Arrays.stream(t.getArgs()).map(HolocallTest::flat).collect(Collectors.joining(", ", "(", ")")) : key(c);
    }

    @Test
    void creativeTabListsTheChairAndTheImplantsSwitchedOn() {
        // Items are read from the display list of the tab with id norlatix:implants.
        List<Item> items = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("norlatix", "implants")).getDisplayItems().stream().map(ItemStack::getItem).toList();
        assertTrue(items.contains(SurgeryBlocks.CHAIR_ITEM.get()));
        assertTrue(items.contains(CyberwareItems.BLOOD_PUMP.get()));
        assertTrue(items.contains(com.simibubi.create.AllItems.EXTENDO_GRIP.get()));
        assertFalse(items.contains(Implant.SHOCK_ABSORBER.stack().getItem()), "switched off without a gun mod");
    }
}
