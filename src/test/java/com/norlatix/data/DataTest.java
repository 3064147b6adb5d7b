/*
 * Tests the data the mod ships and content tied to it: every norlatix damage type resolves, three
 * of them bypass armor, the surgery chair is pickaxe-mineable and its loot table drops it only
 * from its foot, launcher ammo fires at its tier while other items are refused, and a redstone
 * lamp can be hacked while stone cannot. The loot table is read from the classpath with Gson and
 * checked field by field. The launcher and hack tests drive the server with payloads sent through
 * Booted.send and host ticks.
 */
package com.norlatix.data;

import static com.norlatix.Booted.HOST;
import static com.norlatix.Booted.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.ImplantPackets;
import com.norlatix.cyberware.Installing;
import com.norlatix.launcher.LauncherShots.Tier;
import com.norlatix.launcher.ProjectileLauncher;
import com.norlatix.netrunning.DeviceHacks;
import com.norlatix.netrunning.Netrunning;
import com.norlatix.netrunning.NetrunningPackets;
import com.norlatix.netrunning.Quickhack;
import com.norlatix.surgery.SurgeryBlocks;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class DataTest {

    @Test
    void everyNorlatixDamageTypeResolves() {
        var types = HOST.level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE);
        for (String name : List.of("surgery", "cyberpsychosis", "cyberpsychosis_fireball", "immunosuppressant", "true_damage",
                "suicide", "system_collapse", "gorilla_bleed", "monowire")) {
            // getHolderOrThrow fails the test for any name missing from the damage type registry.
            types.getHolderOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("norlatix", name)));
        }
    }

    @Test
    void theChairIsMinedWithAPickaxeDropsFromItsFootAndTrueDamageBypassesArmor() throws IOException {
        // Tag check on the default block state against the minecraft-namespace mineable/pickaxe
        // tag.
        assertTrue(SurgeryBlocks.CHAIR.get().defaultBlockState().is(TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("mineable/pickaxe"))));
        var types = HOST.level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE);
        for (String name : List.of("true_damage", "suicide", "system_collapse")) {
            assertTrue(types.getHolderOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("norlatix", name))).is(DamageTypeTags.BYPASSES_ARMOR), name);
        }
        JsonObject table;
        // try-with-resources closes the stream; a missing resource makes the reader's constructor
        // throw and fails the test.
        try (var in = DataTest.class.getResourceAsStream("/data/norlatix/loot_table/blocks/surgery_chair.json")) {
            table = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        assertEquals(1, table.getAsJsonArray("pools").size());
        JsonArray entries = table.getAsJsonArray("pools").get(0).getAsJsonObject().getAsJsonArray("entries");
        assertEquals(1, entries.size());
        assertEquals("norlatix:surgery_chair", entries.get(0).getAsJsonObject().get("name").getAsString());
        // The single entry's first condition must be a block_state_property check for the foot
        // part, so only the foot half yields the chair.
        JsonObject onlyFoot = entries.get(0).getAsJsonObject().getAsJsonArray("conditions").get(0).getAsJsonObject();
        assertEquals("minecraft:block_state_property", onlyFoot.get("condition").getAsString());
        // Compared as parsed JSON, so spacing and key order in the file do not matter.
        assertEquals(JsonParser.parseString("{\"part\": \"foot\"}"), onlyFoot.get("properties"));
    }

    @Test
    void launcherFiresEachTiersAmmoAtItsTierAndRefusesTheRest() {
        // A LinkedHashMap keeps insertion order, so each item's shooter index is stable; rotten
        // flesh maps to null, meaning no tier.
        Map<Item, Tier> ammo = new LinkedHashMap<>();
        ammo.put(Items.IRON_NUGGET, Tier.ONE);
        ammo.put(Items.WIND_CHARGE, Tier.TWO);
        ammo.put(Items.FIRE_CHARGE, Tier.THREE);
        ammo.put(Items.TRIDENT, Tier.FOUR);
        ammo.put(Items.FIREWORK_ROCKET, Tier.FIVE);
        ammo.put(Items.ROTTEN_FLESH, null);
        Map<Item, ServerPlayer> shooters = new LinkedHashMap<>();
        for (Item item : ammo.keySet()) {
            // Names and x count up with shooters added so far: DataLauncher0 at 5800.5,
            // DataLauncher1 at 5810.5, ten blocks apart.
            ServerPlayer p = HOST.login("DataLauncher" + shooters.size());
            p.moveTo(5800.5 + 10 * shooters.size(), 64, 0.5, 0, 0);
            assertTrue(Installing.installStack(p, new ItemStack(CyberwareItems.PROJECTILE_LAUNCH_SYSTEM.get())));
            // Slot 9 is the first main-inventory slot above the hotbar.
            p.getInventory().setItem(9, new ItemStack(item));
            send(p, ImplantPackets.Arm.of(ImplantPackets.Arm.TOGGLE, HumanoidArm.RIGHT));
            shooters.put(item, p);
        }
        // Every launcher deploys during the same wait, then all fire in one pass.
        HOST.tick(ProjectileLauncher.DEPLOY_TICKS);
        shooters.values().forEach(p -> send(p, ImplantPackets.Arm.of(ImplantPackets.Arm.ACT, HumanoidArm.RIGHT)));
        HOST.tick(ProjectileLauncher.SHOT_DELAY);
        ammo.forEach((item, tier) -> {
            ServerPlayer p = shooters.get(item);
            // Taken ammo empties slot 9; refused ammo stays, so the slot is non-empty exactly when
            // the tier is null.
            assertEquals(tier == null, !p.getInventory().getItem(9).isEmpty(), item.toString());
            // After SHOT_DELAY ticks have passed, what is left is the tier's cooldown for a shot,
            // or DRY_TICKS for a refused item, minus that delay.
            assertEquals((tier == null ? ProjectileLauncher.DRY_TICKS : tier.cooldown()) - ProjectileLauncher.SHOT_DELAY,
                    ProjectileLauncher.cooldown(p, HumanoidArm.RIGHT), item.toString());
        });
    }

    @Test
    void aHackableDeviceCanBeHackedAndStoneCannot() {
        ServerPlayer p = HOST.login("DataDeviceHacker");
        p.moveTo(5900.5, 64, 0.5, 0, 0);
        assertTrue(Installing.installStack(p, Implant.KIROSHI_OPTICS.stack()));
        assertTrue(Installing.installStack(p, CyberwareItems.CYBERDECK.toStack()));
        // Both implants installed, then one tick before any cast.
        HOST.tick(1);
        BlockPos lamp = new BlockPos(5900, 64, 4), stone = new BlockPos(5902, 64, 4);
        HOST.level.setBlock(lamp, Blocks.REDSTONE_LAMP.defaultBlockState(), Block.UPDATE_ALL);
        HOST.level.setBlock(stone, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        send(p, new NetrunningPackets.DeviceAction(NetrunningPackets.CAST, stone, Quickhack.REMOTE_ACTIVATION.ordinal()));
        // Casting at stone leaves the debt at 0, so no RAM is charged for a block that cannot be
        // hacked.
        assertEquals(0, Netrunning.state(p).debt());
        send(p, new NetrunningPackets.DeviceAction(NetrunningPackets.CAST, lamp, Quickhack.REMOTE_ACTIVATION.ordinal()));
        // The lamp cast adds exactly the quickhack's RAM as debt.
        assertEquals(Quickhack.REMOTE_ACTIVATION.ram(), Netrunning.state(p).debt(), 1e-9);
        // Waits this player's upload time for the quickhack before checking the lamp is powered.
        HOST.tick(Netrunning.uploadTicks(p, Quickhack.REMOTE_ACTIVATION));
        assertTrue(DeviceHacks.powered(HOST.level, lamp));
        assertFalse(DeviceHacks.powered(HOST.level, stone));
    }
}
