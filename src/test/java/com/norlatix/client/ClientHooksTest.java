/*
 * Tests client-side drawing and hook code on a booted host. It looks up the mod's registered GUI
 * layers and counts the rectangles they fill. It calls the disguise and syringe-liquid renderers
 * with a buffer source that counts vertices. It reads the compiled client mixin classes with ASM
 * to check that each handler calls into the expected client class. Most tests log in a server
 * player, let the client play as it near x 6800, change its state through packets or direct
 * installs, and compare what is drawn before and after. Every counting fake is built fresh for
 * each measurement, so each count starts from zero.
 */
package com.norlatix.client;

import static com.norlatix.Booted.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.norlatix.Booted;
import com.norlatix.client.cyberware.ArmRechargeHud;
import com.norlatix.client.humanity.Hallucinations;
import com.norlatix.client.humanity.SyringeLiquidRenderer;
import com.norlatix.client.surgery.SurgeryCarry;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.ImplantAbility;
import com.norlatix.cyberware.ImplantPackets;
import com.norlatix.cyberware.Installing;
import com.norlatix.humanity.Humanity;
import com.norlatix.humanity.HumanityPackets;
import com.norlatix.humanity.HumanityState;
import com.norlatix.surgery.SurgeryPackets;
import com.norlatix.surgery.SurgeryRig;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/** The client draws and hooks that nothing reached: GUI layers, the disguise draw, the mixin joins. */
class ClientHooksTest {
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * A frame timer that reports a partial tick of 1 whatever it is asked, so every layer draws as
     * at the end of a tick.
     */
    private static final DeltaTracker FRAME_END = ignore -> 1F;

    /** GUI drawing that counts the fills it gets. */
    private static final class Drawn extends GuiGraphics {
        /**
         * Incremented once per fill call. The override never calls super, so nothing reaches the
         * real buffers and only the count changes.
         */
        int fills;
        /**
         * Built on the client's own buffer source so the GuiGraphics constructor has a real
         * target, though the overridden fill never uses it.
         */
        Drawn() { super(MC, MC.renderBuffers().bufferSource()); }
        @Override public void fill(int x0, int y0, int x1, int y1, int color) { fills++; }
    }

    /** A buffer source whose every buffer counts its vertices. */
    private static final class Counted implements MultiBufferSource, VertexConsumer {
        /**
         * Counts addVertex calls only. Every other setter returns this same object, so chained
         * vertex calls keep landing here.
         */
        int vertices;
        /**
         * Every render type maps to this one consumer, so the vertices of all types add into one
         * total.
         */
        @Override public VertexConsumer getBuffer(net.minecraft.client.renderer.RenderType type) { return this; }
        @Override public VertexConsumer addVertex(float x, float y, float z) { vertices++; return this; }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setUv1(int u, int v) { return this; }
        @Override public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    }

    /**
     * Puts the server player and the client's local copy at the same spot, so the client view
     * starts where the server player stands.
     */
    private static LocalPlayer play(ServerPlayer player) {
        player.moveTo(6800.5, 64, 0.5, 0, 0);
        LocalPlayer me = HOST.play(player);
        me.moveTo(6800.5, 64, 0.5, 0, 0);
        return me;
    }

    /**
     * Renders one layer into a fresh counting GuiGraphics and returns its fill count; zero means
     * the layer drew nothing.
     */
    private static int draw(LayeredDraw.Layer layer) {
        Drawn g = new Drawn();
        layer.render(g, FRAME_END);
        return g.fills;
    }

    @Test
    void theBerserkAndPsychosisLayersAreRegisteredAndDrawWhileActive() throws InterruptedException {
        // Layers are found by id in the host's GUI layer map, so a null here means that id was
        // never registered.
        LayeredDraw.Layer berserk = HOST.guiLayers.layers.get(ResourceLocation.fromNamespaceAndPath("norlatix", "berserk"));
        LayeredDraw.Layer psychosis = HOST.guiLayers.layers.get(ResourceLocation.fromNamespaceAndPath("norlatix", "psychosis"));
        assertNotNull(berserk);
        assertNotNull(psychosis);
        ServerPlayer player = HOST.login("HooksBerserker");
        play(player);
        // A client tick before drawing lets tick-driven state settle, so the zero check sees a
        // player with neither effect running.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertEquals(0, draw(berserk) + draw(psychosis), "nothing drawn while neither runs");

        assertTrue(Installing.installStack(player, Implant.ZETATECH_BERSERK.stack()));
        // The ability travels as its enum ordinal, so client and server must agree on the
        // ImplantAbility order.
        PacketDistributor.sendToServer(new ImplantPackets.Activate(ImplantAbility.BERSERK.ordinal()));
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertTrue(draw(berserk) > 0, "the Berserk vision (its red fallback on this host)");

        // A spacing-out episode runs for seconds; its first frame builds the chain, the next draws.
        PacketDistributor.sendToPlayer(player, new HumanityPackets.Episode(HumanityPackets.Episode.EPISODE, 1, 0, true, new CompoundTag()));
        // Lets real time pass before drawing, as the episode is measured in seconds rather than
        // ticks.
        Thread.sleep(20);
        assertTrue(draw(psychosis) + draw(psychosis) > 0, "the psychosis glitch");
        PacketDistributor.sendToPlayer(player, new HumanityPackets.Episode(HumanityPackets.Episode.CLEAR, 0, 0, false, new CompoundTag()));
        // A CLEAR episode stops the glitch at once: the very next frame fills nothing.
        assertEquals(0, draw(psychosis));
    }

    @Test
    void aDisguisedEntityIsDrawnAsItsFakeOnlyForACyberpsycho() {
        LocalPlayer me = play(HOST.login("HooksCyberpsycho"));
        RemotePlayer other = new RemotePlayer(MC.level, new GameProfile(UUID.randomUUID(), "HooksOther"));
        Mob pillager = EntityType.PILLAGER.create(MC.level);
        // Both entities stand four blocks from the client player and are added only to the client
        // level, where the renderer looks.
        for (var entity : List.of(other, pillager)) {
            entity.moveTo(6804.5, 64, 0.5, 0, 0);
            MC.level.addFreshEntity(entity);
        }
        PoseStack pose = new PoseStack();
        Counted buffers = new Counted();
        assertFalse(Hallucinations.draw(other, 0, pose, buffers, 0), "not a cyberpsycho: the other player is drawn as itself");
        // Replacing the synced view with one whose only true flag is the seventh argument is what
        // turns the disguise on for the following calls.
        me.setData(Humanity.VIEW, new HumanityState.View(0, 0, 0, 0, 0, false, true, 0));
        assertTrue(Hallucinations.draw(other, 0, pose, buffers, 0));
        assertFalse(Hallucinations.draw(pillager, 0, pose, buffers, 0), "a monster needs no disguise");
        assertFalse(Hallucinations.draw(me, 0, pose, buffers, 0), "never oneself");
        // Discarded so they do not stay in the shared client level for later tests.
        other.discard();
        pillager.discard();
    }

    @Test
    void eachOtherJoinIsCalledFromTheHookItNames() throws IOException {
        // Each target is matched as text against the printed annotation value list, where a method
        // array prints as [name...]. The leading bracket anchors the name, and the closing ']' or
        // '(' keeps "render" from also matching a longer method name such as renderSafe.
        assertTrue(joins("LivingEntityRendererMixin", "[render(", Hallucinations.class, "draw"));
        assertTrue(joins("SyringeLiquidMixin", "[render]", SyringeLiquidRenderer.class, "render"));
        assertTrue(joins("SurgeryArmRendererMixin", "[renderSafe]", SurgeryCarry.class, "drawnOnPatient"));
        assertTrue(joins("ArmRechargeCrosshairMixin", "[renderCrosshair]", ArmRechargeHud.class, "replacesVanilla"));
        assertTrue(joins("SandevistanWorldRendererMixin", "[blockChanged]", com.norlatix.client.sandevistan.SandevistanRigEffects.class, "invalidate"));
    }

    @Test
    void theSyringeLiquidIsACuboidOnlyInAFilledSyringe() {
        LocalPlayer me = play(HOST.login("HooksSyringe"));
        // Each item is rendered into its own counter. The expected 24 for the filled syringe is 6
        // faces times 4 vertices each.
        List<Integer> vertices = Stream.of(CyberwareItems.STANDARD_IMMUNOSUPPRESSANT, CyberwareItems.EMPTY_SYRINGE, CyberwareItems.BLOOD_PUMP).map(item -> {
            Counted buffers = new Counted();
            SyringeLiquidRenderer.render(new ItemStack(item.get()), me, new PoseStack(), buffers, 0, 0);
            return buffers.vertices;
        }).toList();
        assertEquals(List.of(24, 0, 0), vertices, "six faces in the full syringe, none in the empty one or another item");
    }

    @Test
    void theMetersStandInForTheAttackIndicatorOnlyWhileAnArmIsDeployed() {
        ServerPlayer player = HOST.login("HooksGorilla");
        LocalPlayer me = play(player);
        assertTrue(Installing.installStack(player, new ItemStack(CyberwareItems.GORILLA_ARMS.get())));
        // With Gorilla Arms installed but not deployed, the vanilla indicator stays.
        assertFalse(ArmRechargeHud.replacesVanilla(me));
        PacketDistributor.sendToServer(ImplantPackets.Arm.of(ImplantPackets.Arm.TOGGLE, HumanoidArm.RIGHT));
        // The right-arm TOGGLE packet deploys the arm, and no tick is run before this check.
        assertTrue(ArmRechargeHud.replacesVanilla(me));
    }

    @Test
    void theArmsItemIsDrawnOnThePatientWhileItCarriesTheirSandevistan() {
        ServerPlayer patient = HOST.login("HooksSpinePatient");
        // Builds a chair at x 6900 and returns its foot block, which the patient then uses to sit
        // down.
        BlockPos foot = SurgeryRig.chair(6900, patient);
        SurgeryRig.use(patient, foot);
        ItemStack sandevistan = new ItemStack(CyberwareItems.SANDEVISTAN.get());
        // The claw gets its own copy, so the stack sent in the Operate packet stays a separate
        // object.
        SurgeryRig.Arm arm = SurgeryRig.arm(foot, sandevistan.copy());
        assertFalse(SurgeryCarry.drawnOnPatient(arm), "an empty claw");
        Booted.send(patient, new SurgeryPackets.Operate(sandevistan, "operating_system", 0));
        // Ticks the host one tick at a time and stops as soon as the claw holds a Sandevistan. The
        // wait is capped at 200 ticks, so a stalled operation fails the next assert instead of
        // hanging.
        for (int i = 0; i < 200 && !arm.heldItem.is(CyberwareItems.SANDEVISTAN.get()); i++) HOST.tick(1);
        assertTrue(arm.heldItem.is(CyberwareItems.SANDEVISTAN.get()));
        assertTrue(SurgeryCarry.drawnOnPatient(arm));
    }

    /** Whether the mixin has a handler on the target method that calls the join (the mixin runtime applies it there). */
    private static boolean joins(String mixin, String target, Class<?> owner, String join) throws IOException {
        ClassNode node = new ClassNode();
        // Reads the compiled mixin's bytes from the test classpath. A missing class makes the read
        // fail with an exception rather than return false.
        try (InputStream in = ClientHooksTest.class.getResourceAsStream("/com/norlatix/mixin/client/" + mixin + ".class")) {
            new ClassReader(in).accept(node, 0);
        }
        // Call instructions name their owner in internal form with slashes, so the class name is
        // converted before comparing.
        String ownerName = owner.getName().replace('.', '/');
        for (MethodNode method : node.methods) {
            // Both the visible and the invisible annotation lists are searched, and either may be
            // null when empty, so nulls are dropped first.
            List<AnnotationNode> annotations = Stream.of(method.visibleAnnotations, method.invisibleAnnotations)
                    .filter(a -> a != null).flatMap(List::stream).toList();
            boolean hooked = annotations.stream().anyMatch(a -> String.valueOf(a.values).contains(target));
            // A handler counts only if one of its own instructions calls the join by owner and
            // name. The descriptor is not compared, so any overload matches.
            if (hooked && Stream.of(method.instructions.toArray()).anyMatch(i -> i instanceof MethodInsnNode call
                    && call.owner.equals(ownerName) && call.name.equals(join))) {
                return true;
            }
        }
        // Reached when no annotated handler in the class calls the join.
        return false;
    }
}
