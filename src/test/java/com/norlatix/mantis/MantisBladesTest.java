/*
 * Tests that the deployed mantis blades slash a mob in front of the player and spare one behind.
 * The player faces yaw 0, toward positive z; the toggle and slash actions are sent through
 * Booted.send, and the test ticks through the deploy time and up to the strike tick before
 * checking the mobs' health.
 */
package com.norlatix.mantis;

import static com.norlatix.Booted.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.Installing;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class MantisBladesTest {

    static void send(ServerPlayer player, int action) {
        Booted.send(player, new MantisPackets.Action(action));
    }

    /**
     * Spawns a skeleton at the given x and z, at height 64 in the shared level.
     */
    static Mob mob(double x, double z) {
        Mob mob = EntityType.SKELETON.create(HOST.level);
        mob.moveTo(x, 64, z, 0, 0);
        HOST.level.addFreshEntity(mob);
        return mob;
    }

    @Test
    void deployedBladesSlashTheMobInTheConeOnly() {
        ServerPlayer player = HOST.login("MantisSlasher");
        player.moveTo(4200.5, 64, 0.5, 0, 0);
        assertTrue(Installing.installStack(player, new ItemStack(CyberwareItems.MANTIS_BLADES.get())));
        // ahead is 2 blocks toward positive z, in front of the player; behind is 2 blocks toward
        // negative z.
        Mob ahead = mob(4200.5, 2.5), behind = mob(4200.5, -1.5);
        send(player, MantisPackets.TOGGLE);
        assertTrue(MantisImplant.deployed(player, HumanoidArm.RIGHT));
        HOST.tick(MantisImplant.DEPLOY_TICKS);
        send(player, MantisPackets.SLASH);
        HOST.tick(MantisImplant.STRIKE_TICK);
        // Only the mob in front lost health.
        assertTrue(ahead.getHealth() < ahead.getMaxHealth());
        assertEquals(behind.getMaxHealth(), behind.getHealth());
        // Removed so later tests in the shared level do not meet them.
        ahead.discard();
        behind.discard();
    }
}
