/*
 * Drives the surgery flow on a booted test host. Each test logs in its own named player, builds a
 * chair with SurgeryRig, then acts through use clicks and packets sent with Booted.send, and runs
 * HOST.tick(20) before it checks the outcome. The checks read back implant slots, the arm's depot
 * and held item, the seat's stage and patient, and the message keys the player received. The
 * capacity test skips the chair and awards advancements through the player's advancement tracker.
 */
package com.norlatix.surgery;

import static com.norlatix.Booted.send;
import static com.norlatix.surgery.SurgeryRig.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import com.norlatix.cyberware.CapacityProgress;
import com.norlatix.cyberware.CyberwareCapacity;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.ImplantPackets;
import com.norlatix.cyberware.InventoryImplants;
import com.norlatix.cyberware.PlayerData;
import com.norlatix.example.ExampleHost;
import java.util.List;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The surgery chair seats a patient; the Mechanical Arm installs and removes implants; Create advancements add capacity. */
class SurgeryTest {
    private static final ExampleHost HOST = Booted.HOST;

    /**
     * Flattens each received chat component to its string; tests look for a message key with
     * contains, so order and repeats don't matter.
     */
    private static List<String> messages(Player player) {
        return player.receivedMessages.stream().map(Component::getString).toList();
    }

    /**
     * A new stack on each call, so the arm's stock and the Operate request never share one
     * ItemStack.
     */
    private static ItemStack bloodPump() {
        return new ItemStack(CyberwareItems.BLOOD_PUMP.get());
    }

    @Test
    void usingTheChairSeatsOnePatientButNotASneakingPlayer() {
        ServerPlayer first = HOST.login("SurgeryChairFirst"), second = HOST.login("SurgeryChairSecond");
        BlockPos foot = SurgeryRig.chair(1000, first);
        // A sneaking click is passed on (PASS) without mounting.
        first.setShiftKeyDown(true);
        assertEquals(InteractionResult.PASS, use(first, foot));
        assertFalse(first.isPassenger());

        first.setShiftKeyDown(false);
        // Clicking the block north of the foot also seats the player, and the seat still reports
        // the foot as its chair.
        use(first, foot.relative(Direction.NORTH));
        SurgerySeat seat = assertInstanceOf(SurgerySeat.class, first.getVehicle());
        assertEquals(foot, seat.chair());
        assertEquals(first, seat.patient());

        // A second click while the seat is taken leaves the seat as it was and sends the occupied
        // key instead.
        use(second, foot);
        assertFalse(second.isPassenger());
        assertEquals(first, seat.patient());
        assertTrue(messages(second).contains("message.norlatix.surgery_occupied"));
    }

    @Test
    void theArmInstallsABloodPumpAndHandsItBackOnRemoval() {
        ServerPlayer patient = HOST.login("SurgeryPatient");
        BlockPos foot = SurgeryRig.chair(1100, patient);
        use(patient, foot);
        SurgeryRig.Arm arm = SurgeryRig.arm(foot, bloodPump());

        // Twenty ticks give the arm time to finish before anything is checked.
        send(patient, new SurgeryPackets.Operate(bloodPump(), "circulatory_system", 0));
        HOST.tick(20);
        assertTrue(InventoryImplants.get(patient, InventoryImplants.CIRCULATORY).get(0).item().is(CyberwareItems.BLOOD_PUMP.get()));
        // The stocked pump ends up in the patient, so neither the depot nor the arm's hand still
        // holds it.
        assertTrue(arm.depot.stack.isEmpty() && arm.heldItem.isEmpty());
        assertTrue(patient.getHealth() < patient.getMaxHealth(), "the arm opened the patient");
        SurgerySeat seat = (SurgerySeat) patient.getVehicle();
        assertEquals(SurgerySeat.Stage.IDLE, seat.stage());

        // Removal goes through the internal-implant packet, yet the arm still takes part: the pump
        // lands in the inventory and the handed-back key is sent.
        send(patient, new ImplantPackets.RemoveInternal(InventoryImplants.CIRCULATORY, 0));
        HOST.tick(20);
        assertFalse(InventoryImplants.hasBloodPump(patient));
        assertTrue(patient.getInventory().items.stream().anyMatch(s -> s.is(CyberwareItems.BLOOD_PUMP.get())));
        assertTrue(arm.heldItem.isEmpty());
        assertTrue(messages(patient).contains("message.norlatix.surgery_handed_back"));
    }

    @Test
    void refusedRequestsSayWhyAndTouchNothing() {
        ServerPlayer patient = HOST.login("SurgeryRefused");
        // Checked with no ticks, so the missing chair must be reported as soon as the packet is
        // handled.
        send(patient, new SurgeryPackets.Operate(bloodPump(), "circulatory_system", 0));
        assertTrue(messages(patient).contains("message.norlatix.surgery_needs_chair"));

        BlockPos foot = SurgeryRig.chair(1200, patient);
        use(patient, foot);
        // The arm is stocked with an axolotl, not the requested pump, so the request must fail and
        // leave that one item in the depot.
        SurgeryRig.Arm arm = SurgeryRig.arm(foot, new ItemStack(CyberwareItems.AXOLOTL.get()));
        send(patient, new SurgeryPackets.Operate(bloodPump(), "circulatory_system", 0));
        HOST.tick(20);
        assertTrue(messages(patient).contains("message.norlatix.surgery_not_in_stock"));
        assertEquals(1, arm.depot.stack.getCount());
        assertFalse(InventoryImplants.hasBloodPump(patient));
        assertEquals(SurgerySeat.Stage.IDLE, ((SurgerySeat) patient.getVehicle()).stage());
    }

    @Test
    void aListedCreateAdvancementRaisesTheCapacityBonus() {
        ServerPlayer player = HOST.login("SurgeryCapacity");
        // Read before any award, so the bonus can be checked as a difference.
        int limit = CyberwareCapacity.limit(player);
        award(player, ResourceLocation.fromNamespaceAndPath("create", "not_a_listed_task"));
        assertEquals(0, CapacityProgress.bonus(player));
        award(player, ResourceLocation.fromNamespaceAndPath("create", "mechanical_arm"));
        assertEquals(CapacityProgress.PER_ADVANCEMENT, player.getData(PlayerData.CAPACITY_BONUS));
        assertEquals(limit + CapacityProgress.PER_ADVANCEMENT, CyberwareCapacity.limit(player));
    }

    /** The advancement loaded and earned. */
    private static void award(ServerPlayer player, ResourceLocation id) {
        // computeIfAbsent builds a holder for an id the server hasn't loaded, so any id can be
        // awarded; "done" is the criterion name passed to award.
        player.getAdvancements().award(HOST.server.getAdvancements().advancements.computeIfAbsent(id, AdvancementHolder::new), "done");
    }
}
