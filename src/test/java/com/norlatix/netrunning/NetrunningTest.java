/*
 * Tests the server side of netrunning by sending packets through the test host. A netrunner with
 * optics and a cyberdeck installs quickhack programs from shards and casts them at mobs, players
 * or a block. Each cast books its RAM cost as debt at once and lands after uploadTicks. The tests
 * check installing, removing and re-equipping programs, refusal when RAM runs out, the overclock
 * health payment, and the limits on range and queue. They also check the malfunction flag, the ICE
 * breach and the crit bonus from rebooted optics.
 */
package com.norlatix.netrunning;

import static com.norlatix.Booted.HOST;
import static com.norlatix.Booted.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.ImplantAbility;
import com.norlatix.cyberware.ImplantEffects;
import com.norlatix.cyberware.ImplantPackets;
import com.norlatix.cyberware.Installing;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class NetrunningTest {

    /**
     * Both installs must succeed; each test uses its own x column so the players and their targets
     * stay apart.
     */
    static ServerPlayer netrunner(String name, double x) {
        ServerPlayer p = HOST.login(name);
        p.moveTo(x + 0.5, 64, 0.5, 0, 0);
        assertTrue(Installing.installStack(p, Implant.KIROSHI_OPTICS.stack()));
        assertTrue(Installing.installStack(p, CyberwareItems.CYBERDECK.toStack()));
        return p;
    }

    static Mob mob(double x, double z) {
        Mob mob = EntityType.SKELETON.create(HOST.level);
        // Adding 0.5 centres the mob in its block, level with the netrunner.
        mob.moveTo(x + 0.5, 64, z, 0, 0);
        HOST.level.addFreshEntity(mob);
        return mob;
    }

    /** A melee hit as the host runs it: the critical-hit event, then the hurt. */
    static void melee(ServerPlayer p, Mob mob, boolean critical, float damage) {
        // The event is posted before the hurt, as in a real attack, so handlers see whether the
        // hit was critical. The 1.5 passed here is the crit damage multiplier.
        NeoForge.EVENT_BUS.post(new CriticalHitEvent(p, mob, 1.5F, critical));
        mob.hurt(p.damageSources().playerAttack(p), damage);
    }

    @Test
    void shardInstallsAndCastUploadsThenLands() {
        ServerPlayer p = netrunner("NetrunnerCast", 5000);
        p.getInventory().setItem(5, CyberwareItems.shard(Quickhack.SHORT_CIRCUIT));
        // Target -1 means no entity; the last field is the inventory slot, whose shard is consumed
        // into the program list.
        send(p, new NetrunningPackets.Action(NetrunningPackets.INSTALL, -1, 5));
        assertTrue(Netrunning.state(p).programs().contains("short_circuit"));
        assertTrue(p.getInventory().getItem(5).isEmpty());
        Mob mob = mob(5000, 5);
        float health = mob.getHealth();
        send(p, new NetrunningPackets.Action(NetrunningPackets.CAST, mob.getId(), Quickhack.SHORT_CIRCUIT.ordinal()));
        // The whole RAM cost is booked as debt when the cast is accepted, before the upload lands.
        assertEquals(Quickhack.SHORT_CIRCUIT.ram(), Netrunning.state(p).debt(), 1e-9);
        // One tick short of the upload the mob is still untouched; the next tick lands the hack.
        HOST.tick(Netrunning.uploadTicks(p, Quickhack.SHORT_CIRCUIT) - 1);
        assertEquals(health, mob.getHealth());
        HOST.tick(1);
        assertTrue(mob.getHealth() < health);
        mob.discard();
    }

    @Test
    void malfunctionSwitchesTheVictimsCyberwareOffUntilItWearsOff() {
        ServerPlayer p = netrunner("NetrunnerMalfunction", 5100);
        assertTrue(Installing.installStack(p, CyberwareItems.shard(Quickhack.CYBERWARE_MALFUNCTION)));
        ServerPlayer victim = HOST.login("NetrunnerVictim");
        victim.moveTo(5100.5, 64, 6.5, 180, 0);
        assertTrue(Installing.installStack(victim, Implant.KIROSHI_OPTICS.stack()));
        send(p, new NetrunningPackets.Action(NetrunningPackets.CAST, victim.getId(), Quickhack.CYBERWARE_MALFUNCTION.ordinal()));
        HOST.tick(Netrunning.uploadTicks(p, Quickhack.CYBERWARE_MALFUNCTION));
        // Only bit 4 of the victim's flags is checked here; it is set while the malfunction holds.
        assertEquals(4, Netrunning.flags(victim) & 4);
        send(victim, new ImplantPackets.Activate(ImplantAbility.OPTICAL_SCAN.ordinal()));
        assertFalse(ImplantEffects.scanning(victim));
        // After the hack's duration all flags are clear, and the same scan request works again.
        HOST.tick(Quickhack.CYBERWARE_MALFUNCTION.duration());
        assertEquals(0, Netrunning.flags(victim));
        send(victim, new ImplantPackets.Activate(ImplantAbility.OPTICAL_SCAN.ordinal()));
        assertTrue(ImplantEffects.scanning(victim));
    }

    @Test
    void withoutRamACastIsRefusedUnlessOverclockPaysInHealth() {
        ServerPlayer p = netrunner("NetrunnerOverclock", 5200);
        assertTrue(Installing.installStack(p, CyberwareItems.shard(Quickhack.SHORT_CIRCUIT)));
        Mob mob = mob(5200, 5);
        int ram = Quickhack.SHORT_CIRCUIT.ram(), max = Netrunning.maximum(p);
        NetrunningPackets.Action cast = new NetrunningPackets.Action(NetrunningPackets.CAST, mob.getId(), Quickhack.SHORT_CIRCUIT.ordinal());
        while (Netrunning.available(p) >= ram) send(p, cast);
        double left = Netrunning.available(p);
        float health = p.getHealth();
        send(p, cast);
        // The refused cast books nothing, so available RAM is unchanged.
        assertEquals(left, Netrunning.available(p), 1e-9);
        send(p, new ImplantPackets.Activate(ImplantAbility.OVERCLOCK.ordinal()));
        assertTrue(Netrunning.state(p).overclock() > 0);
        // With overclock on, the cast goes through, debt reaches the maximum, and the shortfall
        // ram - left is taken from health; for a cost of 3 with 1 left, 2 health is paid.
        send(p, cast);
        assertEquals(max, Netrunning.state(p).debt(), 1e-9);
        assertEquals(health - (ram - left), p.getHealth(), 1e-4);
        mob.discard();
    }

    @Test
    void remoteActivationFlipsALever() {
        ServerPlayer p = netrunner("NetrunnerLever", 5300);
        HOST.tick(1);
        BlockPos lever = new BlockPos(5300, 64, 4);
        HOST.level.setBlock(lever, Blocks.LEVER.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(HOST.level.getBlockState(lever).getValue(LeverBlock.POWERED));
        // DeviceAction names a block position instead of an entity id.
        send(p, new NetrunningPackets.DeviceAction(NetrunningPackets.CAST, lever, Quickhack.REMOTE_ACTIVATION.ordinal()));
        HOST.tick(Netrunning.uploadTicks(p, Quickhack.REMOTE_ACTIVATION));
        assertTrue(HOST.level.getBlockState(lever).getValue(LeverBlock.POWERED));
    }

    @Test
    void castsNeedTheProgramATargetInRangeAndRoomInTheQueue() {
        ServerPlayer p = netrunner("NetrunnerRefused", 5400);
        // near stands 5 blocks in front of the netrunner and far 40, out of range.
        Mob near = mob(5400, 5), far = mob(5400, 40);
        Quickhack hack = Quickhack.CYBERWARE_MALFUNCTION;
        // Before the shard is installed the program is missing, so the cast is refused and nothing
        // is booked.
        send(p, new NetrunningPackets.Action(NetrunningPackets.CAST, near.getId(), hack.ordinal()));
        assertEquals(0, Netrunning.state(p).debt());
        assertTrue(Installing.installStack(p, CyberwareItems.shard(hack)));
        send(p, new NetrunningPackets.Action(NetrunningPackets.CAST, far.getId(), hack.ordinal()));
        assertEquals(0, Netrunning.state(p).debt());
        // Of five casts at one target only four are queued and charged; the fifth finds the queue
        // full.
        for (int i = 0; i < 5; i++) send(p, new NetrunningPackets.Action(NetrunningPackets.CAST, near.getId(), hack.ordinal()));
        assertEquals(4, Netrunning.uploads(p, near).size());
        assertEquals(4 * hack.ram(), Netrunning.state(p).debt(), 1e-9);
        near.discard();
        far.discard();
    }

    @Test
    void removedProgramsComeBackAsShardsAndBuiltInsReequip() {
        ServerPlayer p = netrunner("NetrunnerRemover", 5450);
        HOST.tick(1);
        assertTrue(Installing.installStack(p, CyberwareItems.shard(Quickhack.OVERHEAT)));
        send(p, new NetrunningPackets.Action(NetrunningPackets.REMOVE, -1, Quickhack.OVERHEAT.ordinal()));
        // OVERHEAT came from a shard, while TAKE_CONTROL was already in the program list without
        // one.
        send(p, new NetrunningPackets.Action(NetrunningPackets.REMOVE, -1, Quickhack.TAKE_CONTROL.ordinal()));
        assertEquals(List.of("remote_activation"), Netrunning.state(p).programs());
        // The removed shard program comes back as its shard item in inventory slot 9; the built-in
        // one yields no item.
        assertTrue(ItemStack.isSameItemSameComponents(CyberwareItems.shard(Quickhack.OVERHEAT), p.getInventory().getItem(9)));
        send(p, new NetrunningPackets.Action(NetrunningPackets.EQUIP, -1, Quickhack.TAKE_CONTROL.ordinal()));
        // Equipping a built-in needs no shard, and it is appended after the remaining program.
        assertEquals(List.of("remote_activation", "take_control"), Netrunning.state(p).programs());
    }

    @Test
    void iceStartsABreachAndQuittingItBacklashes() {
        ServerPlayer p = netrunner("NetrunnerBreacher", 5500);
        assertTrue(Installing.installStack(p, CyberwareItems.shard(Quickhack.CYBERWARE_MALFUNCTION)));
        ServerPlayer victim = HOST.login("NetrunnerIced");
        victim.moveTo(5500.5, 64, 6.5, 180, 0);
        assertTrue(Installing.installStack(victim, Implant.SELF_ICE.stack()));
        send(p, new NetrunningPackets.Action(NetrunningPackets.CAST, victim.getId(), Quickhack.CYBERWARE_MALFUNCTION.ordinal()));
        // The victim's self-ICE turns the cast into a breach instead of an immediate upload.
        assertTrue(Breach.running(p));
        float health = p.getHealth();
        send(p, new NetrunningPackets.BreachPick(Breach.QUIT));
        assertFalse(Breach.running(p));
        // Quitting the breach drops available RAM to 0 and costs health, and the queued hack never
        // lands on the victim.
        assertEquals(0, Netrunning.available(p));
        assertTrue(p.getHealth() < health);
        HOST.tick(Netrunning.uploadTicks(p, Quickhack.CYBERWARE_MALFUNCTION));
        assertEquals(0, Netrunning.flags(victim));
        // Clears the client screen so that later tests start without one open.
        Minecraft.getInstance().setScreen(null);
    }

    @Test
    void rebootedOpticsTakeMoreFromACritAndSuchAKillRebootsTheNearestEnemy() {
        ServerPlayer p = netrunner("NetrunnerReboot", 5600);
        assertTrue(Installing.installStack(p, CyberwareItems.shard(Quickhack.REBOOT_OPTICS)));
        // The ghast, 12 blocks out, is the other enemy nearest the mob.
        Mob mob = mob(5600, 5), enemy = EntityType.GHAST.create(HOST.level);
        enemy.moveTo(5600.5, 64, 12, 0, 0);
        HOST.level.addFreshEntity(enemy);
        send(p, new NetrunningPackets.Action(NetrunningPackets.CAST, mob.getId(), Quickhack.REBOOT_OPTICS.ordinal()));
        HOST.tick(Netrunning.uploadTicks(p, Quickhack.REBOOT_OPTICS));
        melee(p, mob, true, 4);
        melee(p, mob, false, 4);
        // Skeleton health is 20: the crit does 4 × 1.5 = 6 and the plain hit 4, leaving 10.
        assertEquals(20 - 6 - 4, mob.getHealth(), 1e-4, "the crit dealt half again as much, the plain hit did not");
        assertFalse(enemy.hasEffect(MobEffects.BLINDNESS));
        // A crit of 8 × 1.5 = 12 exceeds the 10 left, so this hit kills the mob.
        melee(p, mob, true, 8);
        assertTrue(enemy.hasEffect(MobEffects.BLINDNESS), "the crit kill rebooted the nearest enemy");
        enemy.discard();
    }
}
