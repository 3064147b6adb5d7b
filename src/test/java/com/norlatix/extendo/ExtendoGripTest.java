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
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class ExtendoGripTest {

    @Test
    void gripRaisesReachUntilAnArmImplantIsDeployed() {
        ServerPlayer player = HOST.login("ExtendoReacher");
        player.moveTo(4100.5, 64, 0.5, 0, 0);
        assertTrue(Installing.installStack(player, new ItemStack(AllItems.EXTENDO_GRIP.get())));
        assertTrue(Installing.installStack(player, new ItemStack(CyberwareItems.GORILLA_ARMS.get())));
        HOST.tick(1);
        assertEquals(3.0 + 3.0, player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE), 1e-9);
        assertEquals(4.5 + 3.0, player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE), 1e-9);
        Booted.send(player, ImplantPackets.Arm.of(ImplantPackets.Arm.TOGGLE, HumanoidArm.LEFT));
        HOST.tick(1);
        assertEquals(3.0, player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE), 1e-9);
        assertEquals(4.5, player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE), 1e-9);
    }
}
