/*
 * Tests Titanium Bones keeping the 2x2 crafting grid as carried storage: saved in and loaded from
 * player NBT, dropped or kept on death, and handed back when surgery removes the implant. Each
 * test swaps the player's craftSlots for a Grid through reflection, then calls TitaniumBones'
 * save, load and dropOnDeath directly at the points the inline comments name, or drives removal
 * with a RemoveInternal payload and host ticks. Players get the implant through the chrome install
 * command as operators, near x 1500, with surgery near x 1600.
 */
package com.norlatix.cyberware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import com.norlatix.example.ExampleHost;
import com.norlatix.mixin.CraftingGridAccessor;
import com.norlatix.surgery.SurgeryRig;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Titanium Bones keep the 2x2 crafting grid as carried storage: saved with the player, dropped on death, handed back on removal. */
class TitaniumBonesTest {
    /**
     * Shared host whose level and game rules outlive each test, which is why keepInventory is
     * reset below.
     */
    private static final ExampleHost HOST = Booted.HOST;

    /** The player's grid as CraftingGridAccessor leaves it: its items open to the mod (what the accessor mixin does). */
    private static final class Grid extends TransientCraftingContainer implements CraftingGridAccessor {
        /**
         * 2 by 2, the player inventory's crafting area.
         */
        Grid(InventoryMenu menu) { super(menu, 2, 2); }
        /**
         * Returns the container's own items list, not a copy, so changes through the accessor land
         * in the grid.
         */
        @Override public NonNullList<ItemStack> chrome$items() { return items; }
    }

    private static CraftingContainer grid(Player player) throws ReflectiveOperationException {
        // craftSlots is not public, so setAccessible comes before set swaps in a Grid on this
        // player's menu.
        Field slots = InventoryMenu.class.getDeclaredField("craftSlots");
        slots.setAccessible(true);
        slots.set(player.inventoryMenu, new Grid(player.inventoryMenu));
        // Read back through the public getter, which now returns the Grid just set.
        return player.inventoryMenu.getCraftSlots();
    }

    /** A player at x = 1500 with Titanium Bones wired in through the operator command. */
    private static ServerPlayer implanted(String name) {
        ServerPlayer player = HOST.login(name);
        player.moveTo(1500.5, 64, 0.5, 0, 0);
        // Made an operator before the command runs from the player's own command source.
        HOST.server.getPlayerList().op(player.getGameProfile());
        // Skeleton slot 0, the same slot RemoveInternal targets in the removal test.
        HOST.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/chrome install norlatix:titanium_bones skeleton 0");
        assertTrue(Implant.TITANIUM_BONES.installed(player));
        return player;
    }

    private static int count(Player player, Item item) {
        // Sums counts over the main items list only, so armor and offhand slots are not counted.
        return player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    private static boolean empty(CraftingContainer grid) {
        // allMatch over an empty range is true, so a grid of size 0 also counts as empty.
        return java.util.stream.IntStream.range(0, grid.getContainerSize()).allMatch(i -> grid.getItem(i).isEmpty());
    }

    @Test
    void theGridSurvivesSaveThenLoadOnANewPlayer() throws ReflectiveOperationException {
        ServerPlayer player = implanted("TitaniumSaver");
        CraftingContainer grid = grid(player);
        // Slots 0 and 3 filled, 1 and 2 left empty, so the load must restore positions, not just
        // contents.
        grid.setItem(0, new ItemStack(Items.GOLD_NUGGET, 7));
        grid.setItem(3, new ItemStack(Items.IRON_NUGGET, 2));
        CompoundTag saved = new CompoundTag();
        TitaniumBones.save(player, saved); // TitaniumPlayerMixin, at the end of Player.addAdditionalSaveData

        // A second player with its own fresh Grid, so any items it ends up with can only come from
        // the saved tag.
        ServerPlayer fresh = HOST.login("TitaniumLoader");
        CraftingContainer loaded = grid(fresh);
        TitaniumBones.load(fresh, saved); // TitaniumPlayerMixin, at the end of Player.readAdditionalSaveData
        assertTrue(loaded.getItem(0).is(Items.GOLD_NUGGET) && loaded.getItem(0).getCount() == 7);
        assertTrue(loaded.getItem(3).is(Items.IRON_NUGGET) && loaded.getItem(3).getCount() == 2);
        assertTrue(loaded.getItem(1).isEmpty() && loaded.getItem(2).isEmpty());

        ServerPlayer plain = HOST.login("TitaniumPlain");
        grid(plain).setItem(0, new ItemStack(Items.GOLD_NUGGET));
        CompoundTag none = new CompoundTag();
        TitaniumBones.save(plain, none);
        assertTrue(none.isEmpty(), "without the implant the grid is not kept");
    }

    @Test
    void deathDropsTheGridUnlessInventoryIsKept() throws ReflectiveOperationException {
        ServerPlayer player = implanted("TitaniumDeath");
        CraftingContainer grid = grid(player);
        grid.setItem(1, new ItemStack(Items.GOLD_NUGGET, 5));
        TitaniumBones.dropOnDeath(player); // TitaniumPlayerMixin, at the end of Player.dropEquipment
        // Item entities within 3 blocks around the player's block.
        List<ItemEntity> drops = player.level().getEntitiesOfClass(ItemEntity.class, new AABB(player.blockPosition()).inflate(3));
        // Exactly one gold nugget entity holding 5, not several smaller ones.
        assertEquals(List.of(5), drops.stream().filter(d -> d.getItem().is(Items.GOLD_NUGGET)).map(d -> d.getItem().getCount()).toList());
        assertTrue(empty(grid));
        // Removed so the keepInventory half does not see these drops.
        drops.forEach(Entity::discard);

        GameRules.BooleanValue keep = player.level().getGameRules().getRule(GameRules.RULE_KEEPINVENTORY);
        // With keepInventory on, the grid's 3 iron nuggets go into the inventory and nothing
        // drops.
        keep.set(true, HOST.server);
        try {
            grid.setItem(2, new ItemStack(Items.IRON_NUGGET, 3));
            TitaniumBones.dropOnDeath(player);
            assertEquals(3, count(player, Items.IRON_NUGGET));
            assertTrue(empty(grid));
            assertTrue(player.level().getEntitiesOfClass(ItemEntity.class, new AABB(player.blockPosition()).inflate(3)).isEmpty());
        } finally {
            // Reset in finally, since the rule belongs to the shared level.
            keep.set(false, HOST.server);
        }
    }

    @Test
    void surgicalRemovalHandsTheGridBackWithTheImplant() throws ReflectiveOperationException {
        ServerPlayer patient = implanted("TitaniumPatient");
        CraftingContainer grid = grid(patient);
        grid.setItem(0, new ItemStack(Items.GOLD_NUGGET, 9));
        grid.setItem(2, new ItemStack(Items.IRON_NUGGET, 4));
        // chair and use seat the patient in a surgery rig near x 1600; the Arm fetched for that
        // foot is watched below for what it holds.
        BlockPos foot = SurgeryRig.chair(1600, patient);
        SurgeryRig.use(patient, foot);
        SurgeryRig.Arm arm = SurgeryRig.arm(foot, ItemStack.EMPTY);

        Booted.send(patient, new ImplantPackets.RemoveInternal(InventoryImplants.SKELETON, 0));
        Item bones = CyberwareItems.CATALOGUE.get(Implant.TITANIUM_BONES).get();
        Set<Item> carried = new HashSet<>();
        // Samples the arm on each of 20 ticks and keeps every distinct item it held.
        for (int tick = 0; tick < 20; tick++) {
            HOST.tick(1);
            if (!arm.heldItem.isEmpty()) carried.add(arm.heldItem.getItem());
        }
        assertEquals(Set.of(bones), carried, "the arm carries the implant out, not a grid item");
        // The handed-back message must name the implant by its hover name as its first argument.
        assertTrue(patient.receivedMessages.stream().anyMatch(m -> m.getContents() instanceof TranslatableContents t
                && t.getKey().equals("message.norlatix.surgery_handed_back") && t.getArgs()[0].equals(new ItemStack(bones).getHoverName())));
        assertFalse(Implant.TITANIUM_BONES.installed(patient));
        assertEquals(1, count(patient, bones));
        assertEquals(9, count(patient, Items.GOLD_NUGGET));
        assertEquals(4, count(patient, Items.IRON_NUGGET));
        assertTrue(empty(grid) && arm.heldItem.isEmpty());
        // Nothing dropped within 5 blocks of the chair's foot: the grid's items went into the
        // inventory.
        assertTrue(patient.level().getEntitiesOfClass(ItemEntity.class, new AABB(foot).inflate(5)).isEmpty());
    }
}
