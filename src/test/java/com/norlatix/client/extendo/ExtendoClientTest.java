/*
 * Tests the client side of the Extendo Grip arm implant: the grip pose that is animated per player
 * while a remote player uses an item, and what the player renderer's Extendo layer draws from that
 * pose. Players are built as RemotePlayers in the client level, hold goggles, have the grip set on
 * one arm through ArmImplants, and are discarded after each test. Client ticks advance the
 * animation. The tests then read pose, opened and gripping, and compare the layer's vertex
 * positions to see whether the drawn grip changed. A fixed preview is checked at set times.
 */
package com.norlatix.client.extendo;

import static com.norlatix.Booted.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.norlatix.cyberware.ArmImplant;
import com.norlatix.cyberware.ArmImplants;
import com.simibubi.create.AllItems;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExtendoClientTest {

    /**
     * The fully open, fully extended pose.
     */
    private static final ExtendoRenderer.Pose OUT = new ExtendoRenderer.Pose(1, 1);
    /**
     * JUnit builds a new instance for each test, so this list holds only the current test's
     * players.
     */
    private final List<RemotePlayer> seen = new ArrayList<>();

    @BeforeAll
    static void client() {
        // Logs in one host player once before any test; nothing reads it afterwards.
        HOST.login("ExtendoClientHost");
    }

    @AfterEach
    void leave() {
        seen.forEach(RemotePlayer::discard);
    }

    /** A player the client sees, holding goggles, with what the server syncs of its arm implant. */
    private RemotePlayer seen(String name, HumanoidArm gripArm) {
        Minecraft mc = Minecraft.getInstance();
        // nameUUIDFromBytes gives the same UUID for the same name on every run.
        RemotePlayer player = new RemotePlayer(mc.level, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        player.moveTo(7000.5, 64, 0.5, 0, 0);
        mc.level.addFreshEntity(player);
        seen.add(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, AllItems.GOGGLES.asStack());
        // A null arm leaves the player with no arm implant at all.
        if (gripArm != null) ArmImplants.set(player, gripArm, new ArmImplant(AllItems.EXTENDO_GRIP.asStack(), gripArm));
        return player;
    }

    private static void clientTicks(int n) {
        for (int i = 0; i < n; i++) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /** What the player renderer's Extendo layer draws for this player: the positions of its vertices. */
    private static List<String> drawn(AbstractClientPlayer player) throws ReflectiveOperationException {
        var renderer = (LivingEntityRenderer<?, ?>) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player);
        // The layer list is a private field of the vanilla renderer, so it is read by reflection.
        // orElseThrow fails the test if no Extendo layer is registered.
        Field layers = LivingEntityRenderer.class.getDeclaredField("layers");
        layers.setAccessible(true);
        @SuppressWarnings("unchecked")
        var layer = (RenderLayer<AbstractClientPlayer, ?>) ((List<?>) layers.get(renderer)).stream()
                .filter(ExtendoRenderer.Layer.class::isInstance).findFirst().orElseThrow();
        List<String> out = new ArrayList<>();
        VertexConsumer ink = new VertexConsumer() {
            // Positions are rounded to thousandths, so two draws of the same pose compare equal as
            // text.
            public VertexConsumer addVertex(float x, float y, float z) { out.add(Math.round(x * 1000) + " " + Math.round(y * 1000) + " " + Math.round(z * 1000)); return this; }
            public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
            public VertexConsumer setUv(float u, float v) { return this; }
            public VertexConsumer setUv1(int u, int v) { return this; }
            public VertexConsumer setUv2(int u, int v) { return this; }
            public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };
        // All animation arguments are zero and the light is full brightness, so only the player's
        // grip state can change the vertices.
        layer.render(new PoseStack(), type -> ink, 0xF000F0, player, 0, 0, 0, 0, 0, 0);
        return out;
    }

    @Test
    void gripOpensAndExtendsWhileReachingThenClosesAndTheRendererFollows() throws ReflectiveOperationException {
        RemotePlayer player = seen("ExtendoReachClient", HumanoidArm.RIGHT);
        List<String> rest = drawn(player);
        assertFalse(rest.isEmpty());
        player.startUsingItem(InteractionHand.MAIN_HAND);
        // After two ticks the grip is partly open and not yet extended.
        clientTicks(2);
        ExtendoRenderer.Pose opening = ExtendoClient.pose(player, HumanoidArm.RIGHT);
        assertTrue(opening.open() > 0 && opening.open() < 1 && opening.extension() == 0, opening.toString());
        assertTrue(ExtendoClient.opened(player, HumanoidArm.RIGHT) && ExtendoClient.gripping(player));
        assertFalse(ExtendoClient.opened(player, HumanoidArm.LEFT));
        // Twelve ticks in all bring the grip to fully open and fully out.
        clientTicks(10);
        assertEquals(OUT, ExtendoClient.pose(player, HumanoidArm.RIGHT));
        assertNotEquals(rest, drawn(player));

        player.stopUsingItem();
        clientTicks(5);
        assertEquals(OUT, ExtendoClient.pose(player, HumanoidArm.RIGHT), "the grip stays out a moment");
        // After release it stays out for at least 5 ticks and is back at rest within 35.
        clientTicks(30);
        assertEquals(ExtendoRenderer.Pose.REST, ExtendoClient.pose(player, HumanoidArm.RIGHT));
        assertFalse(ExtendoClient.opened(player, HumanoidArm.RIGHT) || ExtendoClient.gripping(player));
        // At rest the layer draws exactly what it drew before any use.
        assertEquals(rest, drawn(player));
    }

    @Test
    void withoutARightArmGripNothingOpens() {
        RemotePlayer bare = seen("ExtendoBareClient", null), left = seen("ExtendoLeftClient", HumanoidArm.LEFT);
        bare.startUsingItem(InteractionHand.MAIN_HAND);
        left.swing(InteractionHand.MAIN_HAND);
        // Twelve ticks are as many as the first test needed to reach OUT, yet neither player opens
        // anything.
        clientTicks(12);
        for (RemotePlayer player : List.of(bare, left)) {
            assertEquals(ExtendoRenderer.Pose.REST, ExtendoClient.pose(player, HumanoidArm.RIGHT));
            assertFalse(ExtendoClient.opened(player, HumanoidArm.RIGHT) || ExtendoClient.opened(player, HumanoidArm.LEFT)
                    || ExtendoClient.gripping(player));
        }
    }

    @Test
    void previewFollowsItsSeconds() {
        assertEquals(ExtendoRenderer.Pose.REST, ExtendoClient.preview(0));
        // At 0.1 s the grip is half open and not extended. By 0.3 s it is fully open and 0.4
        // extended, and at 2 s it is fully out.
        assertEquals(new ExtendoRenderer.Pose(0.5f, 0), ExtendoClient.preview(0.1f));
        assertEquals(0.4f, ExtendoClient.preview(0.3f).extension(), 1e-5f);
        assertEquals(1f, ExtendoClient.preview(0.3f).open());
        assertEquals(OUT, ExtendoClient.preview(2));
    }
}
