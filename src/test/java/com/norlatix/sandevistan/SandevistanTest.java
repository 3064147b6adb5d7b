/*
 * Toggles the Sandevistan with the operating-system packet and follows what it does. An active
 * Sandevistan places a time field at the user's position and adds a movement speed modifier. It
 * mirrors its state to the client, then runs out into a cooldown that refuses the next toggle. A
 * kill while active lengthens the remaining time, and without the implant the toggle does nothing.
 * user and toggle are shared with the slowing test.
 */
package com.norlatix.sandevistan;

import static com.norlatix.Booted.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import com.norlatix.client.sandevistan.SandevistanClient;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.Installing;
import com.norlatix.netrunning.NetrunningPackets;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class SandevistanTest {

    /**
     * The id of the movement speed modifier, which is present only while the Sandevistan runs.
     */
    static final ResourceLocation SPEED = ResourceLocation.fromNamespaceAndPath("norlatix", "sandevistan_speed");

    static ServerPlayer user(String name, double x, boolean implant) {
        ServerPlayer player = HOST.login(name);
        player.moveTo(x, 64, 0.5, 0, 0);
        if (implant) assertTrue(Installing.installStack(player, new ItemStack(CyberwareItems.SANDEVISTAN.get())));
        return player;
    }

    /**
     * The same packet switches the Sandevistan on and off; it changes nothing without the implant
     * or during cooldown.
     */
    static void toggle(ServerPlayer player) {
        Booted.send(player, new NetrunningPackets.OperatingSystem());
    }

    static TimeField field(ServerPlayer player) {
        // Returns the first field owned by this player's UUID, or null when the player has none.
        return Sandevistan.fields(HOST.level).stream().filter(f -> f.owner().equals(player.getUUID())).findFirst().orElse(null);
    }

    @Test
    void toggleFormsAFieldThatBoostsTheUserThenRunsOutIntoCooldown() {
        ServerPlayer player = user("SandyRunner", 4500.5, true);
        toggle(player);
        TimeField field = field(player);
        assertNotNull(field);
        assertEquals(4500.5, field.x(), 1e-9);
        assertEquals(0.5, field.z(), 1e-9);
        assertTrue(SandevistanClient.isActive(player)); // the snapshot reached the client
        HOST.tick(1);
        // One tick has to pass before the speed modifier is applied.
        assertNotNull(player.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(SPEED));
        // Waiting out the remaining active ticks ends the run, removing the field, the modifier
        // and the client's mirror.
        HOST.tick(Sandevistan.state(player).activeTicks());
        assertFalse(Sandevistan.isActive(player));
        assertNull(field(player));
        assertNull(player.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(SPEED));
        assertFalse(SandevistanClient.isActive(player));
        assertTrue(Sandevistan.state(player).cooldown() > 0);
        // A toggle during cooldown is refused.
        toggle(player);
        assertFalse(Sandevistan.isActive(player));
    }

    @Test
    void killWhileActiveExtendsTheField() {
        ServerPlayer player = user("SandyKiller", 4600.5, true);
        toggle(player);
        HOST.tick(5);
        // left is read after 5 ticks, so any increase can only come from the kill; 1000 damage
        // always kills the piglin.
        int left = Sandevistan.state(player).activeTicks();
        Mob mob = EntityType.PIGLIN.create(HOST.level);
        mob.moveTo(4601.5, 64, 0.5, 0, 0);
        HOST.level.addFreshEntity(mob);
        mob.hurt(player.damageSources().playerAttack(player), 1000);
        assertTrue(Sandevistan.state(player).activeTicks() > left);
        // The second toggle switches it off, so no field is left for later tests.
        toggle(player);
        assertFalse(Sandevistan.isActive(player));
        mob.discard();
    }

    @Test
    void withoutTheImplantTheToggleDoesNothing() {
        ServerPlayer player = user("SandyLess", 4700.5, false);
        toggle(player);
        assertFalse(Sandevistan.isActive(player));
        assertNull(field(player));
    }
}
