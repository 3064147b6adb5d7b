/*
 * Tests the arm implant's combat and door use. Arm payloads for the right arm toggle deployment,
 * punch, and charge then release a smash; the smash starts bleeding that costs the mob health over
 * GorillaBleeding.DURATION ticks and then ends. A second test posts a right click on an iron door
 * and expects it open with the implant installed. Players and blocks sit near x 4000 and 4100 on
 * the shared host.
 */
package com.norlatix.cyberware;

import static com.norlatix.Booted.HOST;
import static com.norlatix.Booted.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class GorillaArmsTest {

    /**
     * 100 max and current health, so a punch, a smash and the bleeding can all land without
     * killing the skeleton.
     */
    static Mob mob(double x, double y, double z) {
        Mob mob = EntityType.SKELETON.create(HOST.level);
        mob.moveTo(x, y, z, 0, 0);
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        mob.setHealth(100);
        HOST.level.addFreshEntity(mob);
        return mob;
    }

    @Test
    void deployedArmsPunchAndSmashMakesTheMobBleed() {
        ServerPlayer player = HOST.login("GorillaPuncher");
        player.moveTo(4000.5, 64, 0.5, 0, 0);
        assertTrue(Installing.installStack(player, new ItemStack(CyberwareItems.GORILLA_ARMS.get())));
        // Two blocks along +z from the player, who faces yaw 0, which looks toward +z.
        Mob mob = mob(4000.5, 64, 2.5);
        send(player, ImplantPackets.Arm.of(ImplantPackets.Arm.ACT, HumanoidArm.RIGHT));
        assertEquals(mob.getMaxHealth(), mob.getHealth()); // nothing deployed: the act does nothing
        send(player, ImplantPackets.Arm.of(ImplantPackets.Arm.TOGGLE, HumanoidArm.RIGHT));
        // Only after the toggle does ACT reach the mob.
        assertTrue(GorillaCombat.deployed(player, HumanoidArm.RIGHT));
        send(player, ImplantPackets.Arm.of(ImplantPackets.Arm.ACT, HumanoidArm.RIGHT));
        float afterPunch = mob.getHealth();
        assertTrue(afterPunch < mob.getMaxHealth());
        HOST.tick(30);
        send(player, ImplantPackets.Arm.of(ImplantPackets.Arm.CHARGE, HumanoidArm.RIGHT));
        // CHARGE ticks for exactly CHARGE_TICKS before RELEASE, turning the release into the smash
        // that starts bleeding.
        HOST.tick(GorillaCombat.CHARGE_TICKS);
        send(player, ImplantPackets.Arm.of(ImplantPackets.Arm.RELEASE, HumanoidArm.RIGHT));
        float afterSmash = mob.getHealth();
        assertTrue(afterSmash < afterPunch);
        assertTrue(GorillaBleeding.active(mob));
        // Over the full bleeding duration the mob loses more health, and the effect has ended by
        // the last tick.
        HOST.tick(GorillaBleeding.DURATION);
        assertTrue(mob.getHealth() < afterSmash);
        assertFalse(GorillaBleeding.active(mob));
        // Discarded so the skeleton does not stay in the shared level.
        mob.discard();
    }

    @Test
    void aRightClickWithTheArmOpensAnIronDoor() {
        ServerPlayer player = HOST.login("GorillaDoor");
        assertTrue(Installing.installStack(player, new ItemStack(CyberwareItems.GORILLA_ARMS.get())));
        BlockPos pos = new BlockPos(4100, 64, 0);
        // A new DoorBlock with the iron set type, which a bare hand does not open in the base
        // game.
        HOST.level.setBlock(pos, new DoorBlock(BlockSetType.IRON, BlockBehaviour.Properties.of()).defaultBlockState(), Block.UPDATE_ALL);
        // Posts the right-click hook directly: main hand, hit at the block's centre on its top
        // face.
        CommonHooks.onRightClickBlock(player, InteractionHand.MAIN_HAND, pos, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        assertTrue(HOST.level.getBlockState(pos).getValue(DoorBlock.OPEN));
    }
}
