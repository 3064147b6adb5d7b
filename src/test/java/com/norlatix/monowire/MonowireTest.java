/*
 * Drives the monowire arm implant through the test host. A player installs it, toggles the wire
 * out, waits the feed time and slashes at a skeleton, optionally with a redstone wall between
 * them. slashAt reaches the private session map of MonowireCombat by reflection and samples the
 * wire's simulated points on every tick of the stroke. It keeps the largest z in the shared static
 * reach, which the first test reads after its third slash. The second test calls the block
 * collision broadphase and contact search directly on one swept segment.
 */
package com.norlatix.monowire;

import static com.norlatix.Booted.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import com.norlatix.cyberware.ArmHardware;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.ImplantPackets;
import com.norlatix.cyberware.Installing;
import java.lang.reflect.Field;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class MonowireTest {

    /**
     * Every action here goes to the right arm.
     */
    static void send(ServerPlayer player, int action) {
        Booted.send(player, ImplantPackets.Arm.of(action, HumanoidArm.RIGHT));
    }

    /**
     * The coordinates are used as given, so callers pass block-centred values.
     */
    static Mob mob(double x, double z) {
        Mob mob = EntityType.SKELETON.create(HOST.level);
        mob.moveTo(x, 64, z, 0, 0);
        HOST.level.addFreshEntity(mob);
        return mob;
    }

    /** The farthest along z any point of the last slash's wire got during its stroke. */
    static double reach;

    /** A slash of a player at x whose wire is deployed and fed out, at the given mob, behind a wall this many blocks thick. */
    static Mob slashAt(String name, double x, int wall) throws ReflectiveOperationException {
        ServerPlayer player = HOST.login(name);
        player.moveTo(x + 0.5, 64, 0.5, 0, 0);
        assertTrue(Installing.installStack(player, new ItemStack(CyberwareItems.MONOWIRE.get())));
        // The wall fills z from 2 up to 1 + wall, y 63 to 67, and seven blocks across centred on
        // x. With wall 0 no block is placed; with 1 only z 2 between player (z 0.5) and mob (z
        // 3.5) is filled; with 2 the mob's own column at z 3 is filled too.
        for (int z = 2; z < 2 + wall; z++) for (int y = 63; y < 68; y++) for (int dx = -3; dx <= 3; dx++) HOST.level.setBlock(new BlockPos((int) x + dx, y, z), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        Mob mob = mob(x + 0.5, 3.5);
        send(player, ImplantPackets.Arm.TOGGLE);
        assertTrue(MonowireImplant.deployed(player, HumanoidArm.RIGHT));
        // The slash is sent only after FEED_TICKS, once the wire has been fed out.
        HOST.tick(MonowireCombat.FEED_TICKS);
        send(player, ImplantPackets.Arm.ACT);
        // These reflective lookups depend on the field names "SESSIONS" and "physics"; renaming
        // either breaks the test.
        Field sessions = MonowireCombat.class.getDeclaredField("SESSIONS");
        sessions.setAccessible(true);
        Object session = ((ArmHardware.Sessions<?>) sessions.get(null)).get(player, HumanoidArm.RIGHT);
        Field physics = session.getClass().getDeclaredField("physics");
        physics.setAccessible(true);
        // reach is reset so that it holds only this slash's farthest point.
        reach = 0;
        for (int t = 0; t < MonowirePhysics.STROKE_TICKS; t++) {
            HOST.tick(1);
            for (Vec3 p : ((MonowirePhysics) physics.get(session)).points()) reach = Math.max(reach, p.z);
        }
        // The discarded mob is still returned, and its health stays readable for the assertions.
        mob.discard();
        return mob;
    }

    @Test
    void slashDamagesAMobInReachButNotThroughAWall() throws ReflectiveOperationException {
        // Each rig gets its own x column and player name, so the walls and mobs of one slash do
        // not reach another.
        Mob open = slashAt("WireOpen", 4400, 0), walled = slashAt("WireWalled", 4450, 1);
        assertTrue(open.getHealth() < open.getMaxHealth());
        assertEquals(walled.getMaxHealth(), walled.getHealth());
        slashAt("WireThick", 4500, 2);
        // The front block of the two-thick wall spans z 2 to 3, so reach below 3 means the wire
        // never entered the second block.
        assertTrue(reach < 3, "the wire got past the thick wall's front block, to z " + reach);
    }

    @Test
    void segmentSweptIntoABlockIsPushedOutAlongTheFaceNormal() {
        BlockPos block = new BlockPos(4480, 64, 0);
        HOST.level.setBlock(block, Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        // The segment runs along z from 0.2 to 0.8 and sweeps in x from 4479.5 to 4480.2, crossing
        // the west face (x 4480) of the placed block.
        Vec3 a0 = new Vec3(4479.5, 64.5, 0.2), b0 = new Vec3(4479.5, 64.5, 0.8);
        Vec3 a1 = new Vec3(4480.2, 64.5, 0.2), b1 = new Vec3(4480.2, 64.5, 0.8);
        var env = MonowireBlockCollision.buildBroadphase(HOST.level, new Vec3[] {a0, b0}, new Vec3[] {a1, b1},
                new double[] {0.018}, 1.0, new MonowireBlockCollision.TickCache());
        var contact = MonowireBlockCollision.findContact(env[0], a0, b0, a1, b1, 0.018, 1.0);
        assertNotNull(contact);
        assertEquals(new Vec3(-1, 0, 0), contact.normal());
        // The corrected end lands at 4480 - 0.018 = 4479.982, so the correction from 4480.2 is
        // -0.218 along x.
        assertEquals(4480 - 0.018, a1.add(contact.correction()).x, 1e-9);
        // This sweep moves from x 4478.2 to 4478.9 and never reaches the placed block at x 4480,
        // so no contact is expected.
        Vec3 c0 = new Vec3(4478.2, 64.5, 0.2), c1 = new Vec3(4478.2, 64.5, 0.8), d0 = new Vec3(4478.9, 64.5, 0.2), d1 = new Vec3(4478.9, 64.5, 0.8);
        var air = MonowireBlockCollision.buildBroadphase(HOST.level, new Vec3[] {c0, c1}, new Vec3[] {d0, d1},
                new double[] {0.018}, 1.0, new MonowireBlockCollision.TickCache());
        assertNull(MonowireBlockCollision.findContact(air[0], c0, c1, d0, d1, 0.018, 1.0));
    }
}
