/*
 * Tests the arm's projectile launch system on the shared host. The right arm is deployed, it is
 * fired once using an iron nugget from the inventory, and after the cooldown a second attempt with
 * no ammo left is refused with a dry cooldown. Arm actions reach the server as implant packets
 * through Booted.send, and shots are counted as nugget entities owned by the player.
 */
package com.norlatix.launcher;

import static com.norlatix.Booted.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.ImplantPackets;
import com.norlatix.cyberware.Installing;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class LauncherTest {

    static void send(ServerPlayer player, int action) {
        Booted.send(player, ImplantPackets.Arm.of(action, HumanoidArm.RIGHT));
    }

    static int shots(ServerPlayer player) {
        // Counts the player's own shots within a box grown by 100 around the player's block.
        return HOST.level.getEntitiesOfClass(NuggetShot.class, new AABB(player.blockPosition()).inflate(100), s -> s.getOwner() == player).size();
    }

    @Test
    void launcherFiresANuggetFromTheInventoryThenRefusesWhenEmpty() {
        ServerPlayer player = HOST.login("NuggetLauncher");
        player.moveTo(4300.5, 64, 0.5, 0, 0);
        assertTrue(Installing.installStack(player, new ItemStack(CyberwareItems.PROJECTILE_LAUNCH_SYSTEM.get())));
        ItemStack ammo = new ItemStack(Items.IRON_NUGGET);
        // Slot 9 is outside the hotbar, so the ammo is found in the wider inventory. This single
        // nugget is the stack that later shows as empty.
        player.getInventory().setItem(9, ammo);
        send(player, ImplantPackets.Arm.TOGGLE);
        assertTrue(ProjectileLauncher.deployed(player, HumanoidArm.RIGHT));
        // Ticks through the deploy time before acting, then waits out the shot delay before the
        // shot exists.
        HOST.tick(ProjectileLauncher.DEPLOY_TICKS);
        send(player, ImplantPackets.Arm.ACT);
        HOST.tick(ProjectileLauncher.SHOT_DELAY);
        assertEquals(1, shots(player));
        assertTrue(ammo.isEmpty());
        // The cooldown began at the act, so SHOT_DELAY ticks of it are already spent.
        assertEquals(LauncherShots.Tier.ONE.cooldown() - ProjectileLauncher.SHOT_DELAY, ProjectileLauncher.cooldown(player, HumanoidArm.RIGHT));
        HOST.tick(LauncherShots.Tier.ONE.cooldown());
        // With no nuggets left, the act does not fire and sets the cooldown to DRY_TICKS instead.
        send(player, ImplantPackets.Arm.ACT);
        assertFalse(ProjectileLauncher.firing(player, HumanoidArm.RIGHT));
        assertEquals(ProjectileLauncher.DRY_TICKS, ProjectileLauncher.cooldown(player, HumanoidArm.RIGHT));
    }
}
