package com.norlatix.client.netrunning;

import com.norlatix.client.compat.VistaClient;
import com.norlatix.netrunning.NetrunningPackets;
import com.norlatix.netrunning.TakeControl;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client half of Take Control. While a device is controlled, its view replaces the operator's eye and gaze, inventory,
 * drop and offhand keys are swallowed, and clicks are cancelled; with a usable device (kind 3) a use press is performed
 * on the device instead and movement input is cleared.
 */
public final class TakeControlClient {
    /**
     * Read once when the class loads, so the Vista hooks are only ever called when that mod is
     * present.
     */
    private static final boolean VISTA = ModList.get().isLoaded("vista");
    // How far the eye steps past the device's hull, and how far ahead along the gaze the exit is searched for.
    private static final double CLEAR = 0.05, PAST = 2;

    /**
     * These hold the previous tick's kind and position, so changes can be detected in tick.
     */
    private static int last = TakeControl.OFF;
    private static BlockPos lastPos = BlockPos.ZERO;
    // Fresh presses only: a hold fires once, not at key-repeat speed.
    private static boolean pressed;

    public static void register() {
        NeoForge.EVENT_BUS.addListener(TakeControlClient::tick);
        // HIGHEST so the clicks are cancelled before listeners at default priority see them.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, TakeControlClient::interact);
        NeoForge.EVENT_BUS.addListener(TakeControlClient::movement);
    }

    private static int kind() {
        LocalPlayer p = Minecraft.getInstance().player;
        return p == null ? TakeControl.OFF : TakeControl.get(p).kind();
    }

    /** Whether the operator sees from the controlled device (kinds 1 and 2). */
    public static boolean viewing(Player p) {
        int kind = TakeControl.get(p).kind();
        return kind == TakeControl.CAMERA || kind == TakeControl.VIEWFINDER;
    }

    /** Where the operator's eye is: the camera's, or the body's own. */
    public static Vec3 eye(Player p) {
        if (!viewing(p)) return p.getEyePosition();
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        Vec3 eye = camera.getPosition(), look = new Vec3(camera.getLookVector());
        // The hull is the device's single block, grown by CLEAR on every side.
        AABB hull = new AABB(TakeControl.get(p).pos()).inflate(CLEAR);
        // A camera inside the device's own hull would have every ray hit the device: move the eye to where the gaze
        // leaves the hull, then a little further.
        if (!hull.contains(eye)) return eye;
        // Clips from a point PAST blocks ahead back toward the eye, which finds the face where the
        // gaze leaves the hull. If nothing is hit, the eye is kept as it is.
        return hull.clip(eye.add(look.scale(PAST)), eye).orElse(eye).add(look.scale(CLEAR));
    }

    /** Where the operator's gaze goes: the camera's axis while viewing, otherwise the body's. */
    public static Vec3 look(Player p) {
        return viewing(p) ? new Vec3(Minecraft.getInstance().gameRenderer.getMainCamera().getLookVector()) : p.getLookAngle();
    }

    private static void tick(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        int kind = kind();
        // While not in control the position is BlockPos.ZERO, so leaving control always counts as
        // a change.
        BlockPos pos = kind == TakeControl.OFF ? BlockPos.ZERO : TakeControl.get(mc.player).pos();
        // Re-point Vista whenever the viewed device changes, including a hop to another device of the same kind.
        if (VISTA && last == TakeControl.VIEWFINDER && (kind != TakeControl.VIEWFINDER || !pos.equals(lastPos))) {
            VistaClient.stop();
            if (kind == TakeControl.VIEWFINDER) VistaClient.start(mc.level, pos);
        }
        // Taking over a new usable device uses it once straight away.
        boolean freshRemote = kind == TakeControl.REMOTE && (last != TakeControl.REMOTE || !pos.equals(lastPos));
        // Updated only after both change checks above have read the old values.
        last = kind;
        lastPos = pos;
        // Releasing the use key re-arms the next press.
        if (!mc.options.keyUse.isDown()) pressed = false;
        if (kind == TakeControl.OFF) return;
        // Swallow inventory, drop and offhand-swap presses while in control.
        while (mc.options.keyInventory.consumeClick()) {}
        while (mc.options.keyDrop.consumeClick()) {}
        while (mc.options.keySwapOffhand.consumeClick()) {}
        if (kind != TakeControl.REMOTE) return;
        if (freshRemote) {
            // Sneak presses from before the takeover don't count.
            while (mc.options.keyShift.consumeClick()) {}
            use(mc, pos);
        }
        // After a fresh takeover this only sees sneak presses made since the drain above.
        if (mc.options.keyShift.consumeClick())
            PacketDistributor.sendToServer(new NetrunningPackets.Action(NetrunningPackets.EXIT, -1, -1));
    }

    /** Uses the controlled block as if clicked on its facing side (or its top). */
    private static void use(Minecraft mc, BlockPos pos) {
        Direction facing = TakeControl.facing(mc.level.getBlockState(pos));
        // The hit is at the block centre and flagged as not inside the block. Blocks without a
        // facing are used from the top.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), facing == null ? Direction.UP : facing, pos, false);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
    }

    /** Cancels the operator's clicks while in control; with a usable device a fresh use press is performed on it. */
    private static void interact(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        int kind = kind();
        if (kind == TakeControl.OFF) return;
        // Kind 2 still lets attacks through.
        if (kind == TakeControl.VIEWFINDER && event.isAttack()) return;
        // Also stops the arm swing, so cancelled clicks show no animation.
        event.setSwingHand(false);
        event.setCanceled(true);
        // Only a use press on a usable device is forwarded, and only once until tick sees the key
        // released.
        if (kind == TakeControl.REMOTE && event.isUseItem() && !pressed) {
            pressed = true;
            use(mc, TakeControl.get(mc.player).pos());
        }
    }

    /** While a usable device is controlled, the operator's body doesn't move, jump or sneak. */
    private static void movement(MovementInputUpdateEvent event) {
        if (kind() != TakeControl.REMOTE) return;
        Input input = event.getInput();
        // Both impulses and the raw key flags are cleared, so nothing downstream moves the body
        // while the device is in use.
        input.forwardImpulse = 0;
        input.leftImpulse = 0;
        input.right = false;
        input.left = false;
        input.down = false;
        input.up = false;
        input.jumping = false;
        input.shiftKeyDown = false;
    }
}
