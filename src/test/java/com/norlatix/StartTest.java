/*
 * Checks that starting the mod once through the shared host fills the game's registries and the
 * client's hooks. The first test reads the server side: items, the surgery chair block, the seat
 * entity type, player data attachments, payloads in both directions and the humanity command. The
 * second test reads the client side: key mappings, a surgery prop layer on every player skin
 * renderer, the config screen, the Ponder plugin, and the item, fluid, colour, shader, model and
 * render type registrations that the host records. Each assertion reads only state that the single
 * host start leaves behind.
 */
package com.norlatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.client.ponder.PonderSetup;
import com.norlatix.client.surgery.SurgeryClient;
import com.norlatix.client.surgery.SurgeryPropLayer;
import java.lang.reflect.Field;
import java.util.List;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.PlayerData;
import com.norlatix.surgery.SurgeryBlocks;
import com.norlatix.surgery.SurgeryChairBlock;
import net.createmod.catnip.config.ui.BaseConfigScreen;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;

class StartTest {

    /**
     * Puts a path in the mod's namespace, so id("blood_pump") names the item registered as
     * norlatix:blood_pump.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(Norlatix.MOD_ID, path);
    }

    @Test
    void constructorsRegisterTheModsContent() {
        // Reading Booted.HOST first runs Booted's static setup, which points the config directory
        // at a temporary folder and then starts the host, so every registry below has been filled.
        assertNotNull(Booted.HOST);
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("blood_pump")));
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("sandevistan")));
        assertInstanceOf(SurgeryChairBlock.class, BuiltInRegistries.BLOCK.get(id("surgery_chair")));
        // Equality with the deferred holder's value shows that the registry holds the very object
        // the mod registered.
        assertEquals(SurgeryBlocks.SEAT.get(), BuiltInRegistries.ENTITY_TYPE.get(id("surgery_seat")));
        assertTrue(NeoForgeRegistries.ATTACHMENT_TYPES.containsKey(id("humanity")));
        assertEquals(PlayerData.CIRCULATORY.get(), NeoForgeRegistries.ATTACHMENT_TYPES.get(id("circulatory_system")));
        assertTrue(PayloadRegistrar.TO_SERVER.containsKey(id("surgery_operate")));
        assertTrue(PayloadRegistrar.TO_CLIENT.containsKey(id("gameplay_config")));
        // A "humanity" child under the dispatcher root means the mod's command registration ran on
        // the started server.
        assertNotNull(Booted.HOST.server.getCommands().getDispatcher().getRoot().getChild("humanity"));
    }

    @Test
    void clientRegistersKeysLayersConfigScreenPonderAndRenderingExtras() throws ReflectiveOperationException {
        assertNotNull(Booted.HOST);
        assertTrue(Booted.HOST.keys.mappings.stream().map(KeyMapping::getName).toList().containsAll(
                List.of("key.norlatix.cyberware_menu", "key.norlatix.cyberware", "key.norlatix.sandevistan")));
        // The layer list is not public, so reflection with setAccessible is the only way to read
        // it from a test.
        Field layers = LivingEntityRenderer.class.getDeclaredField("layers");
        layers.setAccessible(true);
        // The skin map holds one renderer per player model, and each of them must carry a
        // SurgeryPropLayer.
        for (var renderer : Minecraft.getInstance().getEntityRenderDispatcher().getSkinMap().values()) {
            assertTrue(((List<?>) layers.get(renderer)).stream().anyMatch(SurgeryPropLayer.class::isInstance));
        }
        var configScreen = (IConfigScreenFactory) Booted.HOST.container.extensions.get(IConfigScreenFactory.class);
        // The factory is called with a null parent screen; the cast fails if the mod supplies a
        // screen that is not a BaseConfigScreen.
        assertEquals(Norlatix.MOD_ID, ((BaseConfigScreen) configScreen.createScreen(Booted.HOST.container, null)).modID);
        assertTrue(PonderIndex.PLUGINS.stream().anyMatch(PonderSetup.class::isInstance));
        // These are exact counts, so adding or removing a fluid type, item colour or core shader
        // means changing the numbers here too.
        assertTrue(Booted.HOST.extensions.items.containsKey(CyberwareItems.MANTIS_BLADES.get()) && Booted.HOST.extensions.fluidTypes.size() == 2);
        assertEquals(2, Booted.HOST.itemColors.colors.size());
        assertEquals(4, Booted.HOST.shaders.shaders.size());
        assertTrue(Booted.HOST.models.models.contains(SurgeryClient.SurgeryChairRenderer.BACKREST) && !Booted.HOST.renderBuffers.renderTypes.isEmpty());
    }
}
