/*
 * Tests humanity on the shared host: the /humanity command setting, adding, clearing and reporting
 * strain for operators only; permanent humanity cost from installed chrome over ticks; strain from
 * killing a passive mob, and more for killing the killer's own pet; and a self-injected
 * immunosuppressant whose dose lands only after its animation. Strain is read both from the status
 * line and from Humanity.state.
 */
package com.norlatix.humanity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.Installing;
import com.norlatix.example.ExampleHost;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Humanity, strain, immunosuppressants and /humanity on the booted host. */
class HumanityTest {

    private static final ExampleHost HOST = Booted.HOST;
    /**
     * A wolf-shaped type with a TamableAnimal factory, built directly instead of being taken from
     * a registry.
     */
    private static final EntityType<TamableAnimal> WOLF = new EntityType<>(TamableAnimal::new, MobCategory.CREATURE,
            EntityDimensions.scalable(0.6F, 0.85F), ResourceLocation.withDefaultNamespace("wolf"));

    private static ServerPlayer player(String name, double x, boolean op) {
        ServerPlayer p = HOST.login(name);
        // Ops are granted before the position is set; only op players here may change strain.
        if (op) HOST.server.getPlayerList().op(p.getGameProfile());
        p.setPos(x, 64, 0);
        return p;
    }

    private static int run(ServerPlayer p, String command) {
        return HOST.server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
    }

    /** The "temporary" (strain) argument of the last status line the player was sent. */
    private static String reportedStrain(ServerPlayer p) {
        Component last = p.receivedMessages.getLast();
        TranslatableContents status = assertInstanceOf(TranslatableContents.class, last.getContents());
        assertEquals("commands.norlatix.humanity.status", status.getKey());
        // The fourth argument of the status line, cast to String, holds the strain as text, for
        // example "30.0".
        return (String) status.getArgs()[3];
    }

    @Test
    void humanityCommandSetsAddsClearsAndReportsStrain() {
        ServerPlayer op = player("HumanityOp", 2000, true);
        assertEquals(1, run(op, "/humanity strain 30"));
        assertEquals(1, run(op, "/humanity"));
        assertEquals("30.0", reportedStrain(op));
        // Strain goes 30, then 35 after adding 5, then 0 after clearing, as reported on each
        // status line.
        run(op, "/humanity add 5");
        assertEquals("35.0", reportedStrain(op));
        run(op, "/humanity clear");
        assertEquals("0.0", reportedStrain(op));
        assertEquals(0.0, Humanity.state(op).temporary());

        int before = op.receivedMessages.size();
        // 101 is above the argument's range of 100, so the command returns 0 with one error
        // message and strain stays 0.
        assertEquals(0, run(op, "/humanity strain 101"));
        assertEquals(0.0, Humanity.state(op).temporary());
        assertEquals(before + 1, op.receivedMessages.size());
        assertTrue(op.receivedMessages.getLast().getString().contains("must not be more than 100"), "the parser refuses it");

        ServerPlayer user = player("HumanityUser", 2010, false);
        // A non-op is refused and their strain is unchanged.
        assertEquals(0, run(user, "/humanity strain 30"));
        assertEquals(0.0, Humanity.state(user).temporary());
    }

    @Test
    void installedChromeCostsHumanityOverTicks() {
        ServerPlayer chromed = player("HumanityChromed", 2100, false);
        ServerPlayer plain = player("HumanityPlain", 2110, false);
        assertTrue(Installing.installStack(chromed, CyberwareItems.BLOOD_PUMP.toStack()));
        assertEquals(0.0, Humanity.state(chromed).permanent());
        HOST.tick(5);
        // Permanent humanity is still 0 right after install and rises within five ticks; it then
        // matches what chrome reports for the player.
        assertTrue(Humanity.state(chromed).permanent() > 1.0, "15 capacity costs 1.25%");
        assertEquals(Humanity.chrome(chromed), Humanity.state(chromed).permanent(), 1e-9);
        assertEquals(0.0, Humanity.state(plain).permanent());
    }

    @Test
    void killingAPassiveMobStrainsTheKillerAndTheirOwnPetStrainsMore() {
        ServerPlayer killer = player("HumanityKiller", 2200, false);
        TamableAnimal stray = WOLF.create(HOST.level);
        stray.setPos(2201, 64, 0);
        HOST.level.addFreshEntity(stray);
        // 1000 damage kills the stray outright; the kill adds 0.25 strain.
        stray.hurt(HOST.level.damageSources().playerAttack(killer), 1000);
        assertFalse(stray.isAlive());
        assertEquals(0.25, Humanity.state(killer).temporary(), 1e-9);

        TamableAnimal pet = WOLF.create(HOST.level);
        pet.setOwnerUUID(killer.getUUID());
        pet.setPos(2202, 64, 0);
        HOST.level.addFreshEntity(pet);
        pet.hurt(HOST.level.damageSources().playerAttack(killer), 1000);
        // The own pet adds 30 more: 0.25 + 30 = 30.25, and one dead pet is recorded.
        assertEquals(30.25, Humanity.state(killer).temporary(), 1e-9);
        assertEquals(1, killer.getData(Humanity.DEAD_PETS).size());
        stray.discard();
        pet.discard();
    }

    @Test
    void selfInjectedImmunosuppressantSuppressesAfterItsAnimation() {
        ServerPlayer patient = player("HumanityPatient", 2300, false);
        Humanity.strain(patient, 40);
        ItemStack syringe = CyberwareItems.STANDARD_IMMUNOSUPPRESSANT.toStack();
        patient.setItemInHand(InteractionHand.MAIN_HAND, syringe);
        // Cleared so that only payloads caused by the use are checked.
        PacketDistributor.SENT.clear();
        assertTrue(syringe.getItem().use(HOST.level, patient, InteractionHand.MAIN_HAND).result == InteractionResult.CONSUME);
        // The start payload goes to the patient, names the patient as actor and has other false,
        // marking a self-injection.
        assertTrue(PacketDistributor.SENT.stream().anyMatch(s -> s.to() == patient
                && s.payload() instanceof HumanityPackets.SyringeStart start && start.actor() == patient.getId() && !start.other()));

        // After 40 ticks strain is still 40 within 0.1; after 60 more it is below 1, the syringe
        // is empty and a stop payload was sent.
        HOST.tick(40);
        assertEquals(40.0, Humanity.state(patient).temporary(), 0.1, "the dose lands only at the end of the animation");
        HOST.tick(60);
        assertTrue(Humanity.state(patient).temporary() < 1, "a standard dose clears 50%, strain first");
        assertTrue(Humanity.state(patient).suppression().protecting());
        assertTrue(patient.getMainHandItem().is(CyberwareItems.EMPTY_SYRINGE.get()));
        assertTrue(PacketDistributor.SENT.stream().anyMatch(s -> s.to() == patient && s.payload() instanceof HumanityPackets.SyringeStop));
    }
}
