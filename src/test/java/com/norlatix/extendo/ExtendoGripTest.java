/*
 * Tests Create's extendo grip installed as an implant, on the shared booted host. One test shows
 * it adds 3 to both interaction ranges until an arm implant is deployed; the other shows its extra
 * knockback applies to the grip wearer's own hit and not to a later, unrelated knockback. Each
 * test logs in its own player far from the others along x, so entities and state do not overlap.
 */
package com.norlatix.extendo;

import static com.norlatix.Booted.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.ImplantPackets;
import com.norlatix.cyberware.Installing;
import com.simibubi.create.AllItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class ExtendoGripTest {

    @Test
    void gripRaisesReachUntilAnArmImplantIsDeployed() {
        ServerPlayer player = HOST.login("ExtendoReacher");
        // Placed at an x used by no other test in these files.
        player.moveTo(4100.5, 64, 0.5, 0, 0);
        assertTrue(Installing.installStack(player, new ItemStack(AllItems.EXTENDO_GRIP.get())));
        // Gorilla arms are installed but not yet deployed, so the grip's bonus still holds after
        // the next tick.
        assertTrue(Installing.installStack(player, new ItemStack(CyberwareItems.GORILLA_ARMS.get())));
        HOST.tick(1);
        // Both values are base plus 3.0: 3.0 + 3.0 for entities and 4.5 + 3.0 for blocks.
        assertEquals(3.0 + 3.0, player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE), 1e-9);
        assertEquals(4.5 + 3.0, player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE), 1e-9);
        // Toggling the left arm implant, then ticking once, drops both ranges back to their bases.
        Booted.send(player, ImplantPackets.Arm.of(ImplantPackets.Arm.TOGGLE, HumanoidArm.LEFT));
        HOST.tick(1);
        assertEquals(3.0, player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE), 1e-9);
        assertEquals(4.5, player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE), 1e-9);
    }

    @Test
    void gripAddsKnockbackToItsOwnHitOnlyNotToALaterUnrelatedOne() {
        ServerPlayer player = HOST.login("ExtendoPusher");
        player.moveTo(4200.5, 64, 0.5, 0, 0);
        assertTrue(Installing.installStack(player, new ItemStack(AllItems.EXTENDO_GRIP.get())));
        // Two skeletons: one takes the player's hit, and the other is knocked back by something
        // unrelated.
        Mob hit = EntityType.SKELETON.create(HOST.level), other = EntityType.SKELETON.create(HOST.level);
        hit.moveTo(4200.5, 64, 2.5, 0, 0);
        other.moveTo(4204.5, 64, 2.5, 0, 0);
        HOST.level.addFreshEntity(hit);
        HOST.level.addFreshEntity(other);
        // A melee hit as the host runs it: the hurt, then its knockback.
        hit.hurt(player.damageSources().playerAttack(player), 1);
        hit.knockback(0.4, 0, -1);
        // A strength of 0.4 plus the grip's 2.0 gives a horizontal speed of 2.4.
        assertEquals(0.4 + 2.0, hit.getDeltaMovement().horizontalDistance(), 1e-6);
        // A hit that brings no knockback, then another entity is knocked back by something else.
        hit.hurt(player.damageSources().playerAttack(player), 1);
        other.knockback(0.4, 0, -1);
        assertEquals(0.4, other.getDeltaMovement().horizontalDistance(), 1e-6);
        // Removed so later tests in the shared level do not meet them.
        hit.discard();
        other.discard();
    }
}
