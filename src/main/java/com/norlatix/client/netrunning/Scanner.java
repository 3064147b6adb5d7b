package com.norlatix.client.netrunning;

import com.norlatix.client.cyberware.KiroshiHighlights;
import com.norlatix.cyberware.EyeLayout;
import com.norlatix.cyberware.ImplantColors;
import com.norlatix.cyberware.PlayerData;
import com.norlatix.netrunning.DeviceHacks;
import com.norlatix.netrunning.Netrunning;
import com.norlatix.netrunning.NetrunningPackets;
import com.norlatix.netrunning.Quickhack;
import com.norlatix.netrunning.TakeControl;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.AllSoundEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;

/**
 * The netrunning scanner. While it is open the scroll wheel cycles the loaded
 * programs and left-click uploads the selected program to the entity or device
 * under the crosshair. A short sticky grace keeps the target after the
 * crosshair drifts off it.
 */
public final class Scanner {
    /** Ticks the lock survives the crosshair drifting off the target. */
    private static final int STICKY = 10;

    private static boolean active;
    /** Was the attack key held on the last tick - upload is edge, not state. */
    private static boolean attackWasDown;

    private static Entity target;
    private static BlockPos device;
    private static int sticky;
    private static int openTicks;
    /** Ticks until the next server status request. */
    private static int statusClock;
    /** The highlighted program - followed by id, not index. */
    private static String selected;

    public static boolean active() {
        return active;
    }

    public static int openTicks() {
        return openTicks;
    }

    public static Entity target() {
        // The stored target may be dead or removed, so callers go through this accessor and not
        // the field.
        return active && target != null && !target.isRemoved() && target.isAlive() ? target : null;
    }

    /**
     * The aimed device block, or null. Only reported when no entity is
     * targeted: an entity always outranks a device.
     */
    public static BlockPos device() {
        return active && target() == null ? device : null;
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(Scanner::clicks);
        NeoForge.EVENT_BUS.addListener(Scanner::tick);
        // HIGH priority lets these listeners cancel the wheel and attack input before
        // normal-priority listeners act on them.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, Scanner::scroll);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, Scanner::click);
    }

    /**
     * Open or close the scanner. Opening is refused when netrunning is not
     * usable, with a hint if optics are missing.
     */
    public static void toggle() {
        Minecraft mc = Minecraft.getInstance();
        if (active) {
            close();
        } else if (mc.player != null && Netrunning.usable(mc.player)) {
            active = true;
            openTicks = 0;
            target = null;
            device = null;
            sticky = 0;
            ScannerHud.opened();
            // Tell the server the scanner is open
            request(NetrunningPackets.DECK, 1);
            sound(AllSoundEvents.CONTROLLER_CLICK.getMainEvent(), 1.2F, 0.6F);
        } else {
            // The hint appears only when optics are missing. The deny sound plays on every
            // refusal.
            if (mc.player != null && Netrunning.needsOptics(mc.player)) {
                mc.player.displayClientMessage(
                        Component.translatable("message.norlatix.netrunning.no_optics"), true);
            }
            sound(AllSoundEvents.DENY.getMainEvent(), 1.0F, 0.5F);
        }
    }

    /** Close the scanner (no-op when already closed). */
    public static void close() {
        if (!active) {
            return;
        }
        active = false;
        target = null;
        device = null;
        // Without a connection, for example during a disconnect, no packet is sent, but the state
        // is still cleared.
        if (Minecraft.getInstance().getConnection() != null) {
            request(NetrunningPackets.DECK, 0); // tell the server the scanner is closed
        }
        sound(AllSoundEvents.CONTROLLER_CLICK.getMainEvent(), 0.8F, 0.6F);
    }

    /** The player's loaded programs. */
    public static List<Quickhack> programs() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return List.of();
        }
        return Netrunning.state(player).programs().stream().map(Quickhack::byId).toList();
    }

    public static int selectedIndex() {
        List<Quickhack> programs = programs();
        for (int i = 0; i < programs.size(); i++) {
            if (programs.get(i).id.equals(selected)) {
                return i;
            }
        }
        // An unknown or null selection resolves to the first program.
        return 0;
    }

    public static Quickhack selectedHack() {
        List<Quickhack> programs = programs();
        return programs.isEmpty() ? null : programs.get(Math.clamp(selectedIndex(), 0, programs.size() - 1));
    }

    /**
     * RAM cost on the current target, using the cost from the server status
     * sync when present and the program's base cost otherwise.
     */
    public static int cost(Quickhack hack) {
        CompoundTag status = NetrunningClient.status;
        CompoundTag costs = status.getCompound("costs");
        // Per-program costs from the server are keyed by program id. A missing key falls back to
        // the base RAM.
        int base = costs.contains(hack.id) ? costs.getInt(hack.id) : hack.ram();
        return Netrunning.cost(base, target(), hack);
    }

    /** True when the hack's rule (entity or device) fits what the crosshair holds. */
    public static boolean applicable(Quickhack hack) {
        Entity t = target();
        if (t != null) {
            return Netrunning.applicable(t, hack);
        }
        BlockPos d = device();
        return d != null && DeviceHacks.applicable(Minecraft.getInstance().level, d, hack);
    }

    /**
     * Left-click uploads while the scanner is open and no screen is shown. On a
     * non-mouse binding only the press edge counts, so a held key does not
     * upload every tick.
     */
    private static void clicks(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        KeyMapping key = mc.options.keyAttack;
        boolean wasDown = attackWasDown;
        // The key state is recorded before the early return, so it stays current while the scanner
        // is closed. A key already held when the scanner opens does not upload.
        attackWasDown = key.isDown();
        // While closed or behind a screen, the clicks are left queued for vanilla handling.
        if (!active || mc.screen != null || mc.player == null) {
            return;
        }
        int clicks = 0;
        // All queued clicks are drained, so several clicks in one tick cause at most one upload
        // and none reach the vanilla attack.
        while (key.consumeClick()) {
            clicks++;
        }
        boolean mouse = key.getKey().getType() == InputConstants.Type.MOUSE;
        // Mouse clicks are discrete presses. A held keyboard key can keep producing clicks, so it
        // needs the up-to-down edge.
        if (clicks > 0 && (mouse || !wasDown)) {
            upload();
        }
    }

    private static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The flash keeps counting down while the scanner is closed, so it always finishes.
        if (denyTicks > 0) {
            denyTicks--;
        }
        // Runs before the active check so the scanner closes itself as soon as netrunning stops
        // being usable.
        if (active && (mc.player == null || mc.level == null || !Netrunning.usable(mc.player))) {
            close(); // netrunning no longer usable
            return;
        }
        if (!active) {
            return;
        }
        openTicks++;
        Entity aimed = aim();
        if (aimed != null) {
            if (aimed != target) {
                // A new target zeroes the clock, so its status is requested within this tick.
                statusClock = 0;
            }
            target = aimed;
            sticky = STICKY;
            device = null; // an entity always outranks a block behind it
        } else if (target != null && (--sticky <= 0 || !Netrunning.targetAllowed(mc.player, target))) {
            // Drop the lock once the grace runs out or the target is no longer allowed
            target = null;
            statusClock = 0;
        }
        // Devices have no grace period and are re-picked every tick while no entity is locked.
        if (target == null) {
            BlockPos aimedDevice = aimDevice();
            if (aimedDevice != null && !aimedDevice.equals(device)) {
                statusClock = 0;
            }
            device = aimedDevice;
        }
        // If the selected program is gone, fall back to the first one still loaded
        Quickhack now = selectedHack();
        selected = now == null ? null : now.id;
        // Post-decrement: after a reset to 5, a request goes out every 6th tick. A reset to 0
        // sends on this same tick.
        if (statusClock-- <= 0) {
            // Periodic status request for the current device or target
            if (device() != null) {
                PacketDistributor.sendToServer(
                        new NetrunningPackets.DeviceAction(NetrunningPackets.STATUS, device, -1));
            } else {
                request(NetrunningPackets.STATUS, -1);
            }
            statusClock = 5;
        }
    }

    /**
     * Scroll through the programs and consume the input, so the wheel does not
     * also scroll the hotbar.
     */
    private static void scroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (!active || mc.screen != null || event.getScrollDeltaY() == 0) {
            return;
        }
        // The wheel is swallowed even with no programs loaded, so the hotbar never scrolls while
        // the scanner is open.
        event.setCanceled(true);
        List<Quickhack> programs = programs();
        if (programs.isEmpty()) {
            return;
        }
        // A positive delta moves toward index 0. signum limits each event to one step whatever its
        // magnitude.
        int index = Math.clamp(selectedIndex() - (int) Math.signum(event.getScrollDeltaY()),
                0, programs.size() - 1);
        if (index == selectedIndex()) {
            return; // stop at the end of the list - no sound for nothing
        }
        selected = programs.get(index).id;
        ScannerHud.brighten();
        // The pitch rises with the position in the list
        sound(AllSoundEvents.SCROLL_VALUE.getMainEvent(),
                1.15F + 0.35F * index / Math.max(1, programs.size() - 1), 0.25F);
    }

    /**
     * While the scanner is open, the attack key does not attack or swing the
     * arm; the upload is handled by {@link #clicks}.
     */
    private static void click(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        if (active && mc.screen == null && event.isAttack()) {
            event.setSwingHand(false);
            event.setCanceled(true);
        }
    }

    /**
     * Upload the selected program to the aimed device or target. Refused
     * ({@link #deny()}) when it does not apply, cannot be paid for, or the
     * queue is full.
     */
    private static void upload() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        Quickhack program = selectedHack();
        if (player == null || program == null || !applicable(program) || !affordable(player, program)) {
            deny();
            return;
        }
        BlockPos d = device();
        if (d != null && program.blocks()) {
            // A full queue is refused without sending
            if (queued() >= 4) {
                deny();
                return;
            }
            PacketDistributor.sendToServer(new NetrunningPackets.DeviceAction(
                    NetrunningPackets.CAST, d, program.ordinal()));
        } else {
            Entity t = target();
            if (t == null || !Netrunning.targetAllowed(player, t) || queued() >= 4) {
                deny();
                return;
            }
            request(NetrunningPackets.CAST, program.ordinal());
        }
        statusClock = 1; // refresh the readout on the next tick
        sound(AllSoundEvents.CONFIRM.getMainEvent(), 1.3F, 0.5F);
    }

    /**
     * Whether the player can pay the program's cost: from available RAM, or
     * with overclock from health when it exceeds the missing amount.
     */
    public static boolean affordable(Player player, Quickhack program) {
        double shortfall = cost(program) - Netrunning.available(player);
        // && binds tighter than ||. With a cost of 8 and 5 available, the shortfall is 3, so
        // overclock needs health strictly above 3.
        return shortfall <= 0 || Netrunning.state(player).overclock() > 0 && player.getHealth() > shortfall;
    }

    /** Start the deny flash and play the deny sound. */
    private static void deny() {
        denyTicks = 12;
        sound(AllSoundEvents.DENY.getMainEvent(), 1.0F, 0.5F);
    }

    /** Queue length from the server status for the current target or device, else 0. */
    public static int queued() {
        CompoundTag status = NetrunningClient.status;
        Entity t = target();
        if (t != null) {
            // The status may still describe an earlier target, so its queue only counts when the
            // entity id matches.
            return status.getInt("target") == t.getId() ? status.getList("queue", Tag.TAG_COMPOUND).size() : 0;
        }
        BlockPos d = device();
        // The contains check matters because getLong yields 0 for a missing key, and 0 is also the
        // packed value of position 0,0,0.
        return d != null && status.contains("device") && status.getLong("device") == d.asLong()
                ? status.getList("queue", Tag.TAG_COMPOUND).size() : 0;
    }

    /** Ticks left of the deny flash after a refused upload. */
    private static int denyTicks;

    public static int denyTicks() {
        return denyTicks;
    }

    /**
     * A target id of -1 means no entity is targeted.
     */
    private static void request(int action, int program) {
        Entity t = target();
        PacketDistributor.sendToServer(new NetrunningPackets.Action(
                action, t == null ? -1 : t.getId(), program));
    }

    private static void sound(SoundEvent event, float pitch, float volume) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(event, pitch, volume));
    }

    /**
     * Pick the entity the crosshair means. Entities whose inflated box the ray
     * hits are scored by their offset from the ray in body widths plus a small
     * distance term. The current target is kept unless another scores below
     * 0.6 of its score.
     */
    private static Entity aim() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        Vec3 eye = TakeControlClient.eye(p);
        Vec3 look = TakeControlClient.look(p);
        Vec3 end = eye.add(look.scale(32.0));
        // Anything beyond the first wall on the ray is out of reach
        BlockHitResult wall = mc.level.clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // Entity centres more than half a block past the first colliding block are skipped. A wall
        // hit at 10 blocks gives a reach of 10.5.
        double reach = wall.getType() == HitResult.Type.MISS ? 32.0
                : wall.getLocation().distanceTo(eye) + 0.5;
        Entity best = null;
        double bestScore = Double.MAX_VALUE;
        double currentScore = Double.MAX_VALUE;
        // Living entities near the ray are candidates; while taking control,
        // the player's own body is one too
        List<Entity> candidates = new ArrayList<>(mc.level.getEntities(p,
                new AABB(eye, end).inflate(2),
                e -> e.isAlive() && !e.isRemoved() && e != mc.getCameraEntity()));
        if (TakeControl.active(p)) {
            candidates.add(p);
        }
        for (Entity e : candidates) {
            Vec3 center = e.getBoundingBox().getCenter();
            double along = center.subtract(eye).dot(look);
            if (along <= 0 || along > reach) {
                continue; // behind the viewer or behind cover
            }
            // At 20 blocks the box grows by 0.25 + 0.4 = 0.65 on every side.
            AABB box = e.getBoundingBox().inflate(0.25 + along * 0.02); // aim slack grows with distance
            Optional<Vec3> hit = box.clip(eye, end);
            // An eye inside the box still counts, so the player's own body stays a candidate while
            // taking control.
            if (!box.contains(eye) && hit.isEmpty()) {
                continue;
            }
            // The offset from the ray is measured in body widths, with the width floored at 0.5 so
            // tiny entities do not dominate. A centre 0.3 off the ray on a 0.6-wide body gives
            // 0.5.
            double off = center.subtract(eye.add(look.scale(along))).length()
                    / Math.max(0.5, e.getBbWidth());
            // Offset weighs far more than distance. An offset of 0.5 at 20 blocks scores 0.5*4 +
            // 20*0.05 = 3.0.
            double score = off * 4 + along * 0.05;
            if (!Netrunning.targetAllowed(p, e)) {
                continue;
            }
            if (e == target) {
                currentScore = score;
            }
            if (score < bestScore) {
                bestScore = score;
                best = e;
            }
        }
        // Hysteresis keeps the current lock unless a rival scores below 0.6 of it. With the target
        // at 2.0, another entity needs under 1.2 to take over. If the target is not allowed or was
        // skipped, currentScore stays at MAX_VALUE and the best candidate wins.
        return currentScore < Double.MAX_VALUE && bestScore > currentScore * 0.6 ? target : best;
    }

    // ======================= device picking ===========================

    /**
     * Pick the device the crosshair means: the block hit by the ray first,
     * else the revealed hackable block closest to the view direction within a
     * narrow cone. The block the player controls is never its own target.
     */
    private static BlockPos aimDevice() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        Vec3 eye = TakeControlClient.eye(p);
        Vec3 look = TakeControlClient.look(p);
        Vec3 end = eye.add(look.scale(32.0));
        // The controlled block is excluded while taking control
        BlockPos inside = TakeControl.active(p) ? TakeControl.get(p).pos() : null;
        BlockHitResult hit = mc.level.clip(new ClipContext(eye, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, p));
        // OUTLINE lets blocks with an outline but no collision shape be picked. Entity aiming uses
        // COLLIDER, so those blocks do not hide entities.
        if (hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK
                && !block.getBlockPos().equals(inside)
                && DeviceHacks.target(mc.level, block.getBlockPos())) {
            // The position is kept across ticks and compared with equals, so it is pinned with
            // immutable().
            return block.getBlockPos().immutable();
        }
        // Cone pick among the revealed devices
        BlockPos best = null;
        double bestDot = 0.9985; // ~3 degrees
        for (BlockPos pos : KiroshiHighlights.revealed()) {
            Vec3 to = DeviceHacks.center(mc.level, pos).subtract(eye);
            // 1024 is 32 squared, the same 32-block range as the ray.
            if (pos.equals(inside) || to.lengthSqr() > 1024.0
                    || !DeviceHacks.target(mc.level, pos)) {
                continue;
            }
            double dot = to.normalize().dot(look);
            if (dot > bestDot) {
                best = pos;
                bestDot = dot;
            }
        }
        return best;
    }

    /**
     * Renders the active optic overlay on the wearer's eye in third person.
     */
    public static class EyeLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        /** Depth of the overlay plane in front of the face, in model pixels. */
        private static final float FACE_DEPTH = -5.5F;
        private static final float SPIN = 6.0F;
        /** Overlay geometry in pixels of the 16px-per-block model. */
        private static final float RING = 1.05F, LINE = 0.3F, CORNER = 0.65F,
                CORE = 0.45F, DOT = 0.4F;
        private static final float ARC_RADIUS = 1.1F;
        private static final float ARC_SPAN = 100.0F;
        private static final int ARC_SEGMENTS = 6;

        public EyeLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light,
                           AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            ModelPart head = getParentModel().head;
            EyeLayout.Overlay overlay = EyeLayout.Overlay.active(player);
            // Nothing is drawn without an active overlay, or when the wearer or the head is
            // hidden.
            if (overlay == null || player.isInvisible() || !head.visible) {
                return;
            }
            // Draw inside the head's frame so the overlay follows the head
            pose.pushPose();
            head.translateAndRotate(pose);
            draw(pose, buffers, player.getData(PlayerData.EYE_LAYOUT),
                    EyeLayout.opticEye(player), overlay, overlay.color(player.getData(PlayerData.IMPLANT_COLORS)),
                    ageInTicks);
            pose.popPose();
        }

        /**
         * Draw one overlay on the given eye of the layout, in the colour
         * {@code rgb}.
         */
        public static void draw(PoseStack pose, MultiBufferSource buffers, EyeLayout layout,
                                 int slot, EyeLayout.Overlay overlay, int rgb, float ageInTicks) {
            VertexConsumer lines = buffers.getBuffer(RenderType.debugQuads());
            // Alpha is forced to opaque, so rgb carries colour only.
            int color = 0xFF000000 | rgb;
            EyeLayout.Eye eye = layout.eye(slot);
            // An overlay offset of 2 moves the overlay by half a pixel. With centerX 5 the x shift
            // is (5 - 4 + 0.5)/16 = 0.09375 blocks.
            float px = 4.0F; // overlay offsets are in quarter pixels
            float half = 4.0F;
            pose.pushPose();
            pose.translate(
                    (eye.centerX() - half + layout.overlayX() / px) / 16,
                    (eye.centerY() - 8 + layout.overlayY() / px) / 16,
                    FACE_DEPTH / 16);
            // After scaling, all geometry below is in model pixels.
            pose.scale(1 / 16F, 1 / 16F, 1 / 16F);
            if (overlay == EyeLayout.Overlay.HOLOCALL) {
                // Holocall: a core dot with two arcs spinning around it
                quad(lines, pose.last().pose(), -DOT, -DOT, DOT, DOT, -0.02F, color);
                // At 6 degrees per tick, a full turn takes 60 ticks.
                pose.mulPose(Axis.ZP.rotationDegrees(ageInTicks * SPIN));
                arc(lines, pose.last().pose(), 0.0F, color);
                arc(lines, pose.last().pose(), 180.0F, color);
            } else {
                // The ring's spin is pushed separately so the core's rotation starts from the
                // unspun frame.
                pose.pushPose();
                pose.mulPose(Axis.ZP.rotationDegrees(ageInTicks * SPIN)); // spinning frame
                Matrix4f m = pose.last().pose();
                float o = RING;
                float t = LINE;
                if (overlay == EyeLayout.Overlay.NETRUNNING) {
                    // The targeting reticle: four corner brackets
                    for (int sx = -1; sx <= 1; sx += 2) {
                        for (int sy = -1; sy <= 1; sy += 2) {
                            // Each arm runs from the outer edge at 1.05 inward to 0.4 and is 0.3
                            // thick. The two arms overlap only at the corner.
                            quad(lines, m, sx * o, sy * o,
                                    sx * (o - CORNER), sy * (o - t), 0.0F, color); // horizontal arm
                            quad(lines, m, sx * o, sy * (o - t),
                                    sx * (o - t), sy * (o - CORNER), 0.0F, color); // vertical arm
                        }
                    }
                } else {
                    // A square frame around the core
                    quad(lines, m, -o, -o, o, -o + t, 0.0F, color);
                    quad(lines, m, -o, o - t, o, o, 0.0F, color);
                    // The side bars stop short of the top and bottom bars, so no area is drawn
                    // twice.
                    quad(lines, m, -o, -o + t, -o + t, o - t, 0.0F, color);
                    quad(lines, m, o - t, -o + t, o, o - t, 0.0F, color);
                }
                pose.popPose();
                // The core spins the other way, twice as fast
                pose.mulPose(Axis.ZP.rotationDegrees(-ageInTicks * SPIN * 2));
                quad(lines, pose.last().pose(), -CORE, -CORE, CORE, CORE, -0.02F, color);
            }
            pose.popPose();
        }

        /** One arc of ring segments centred on the angle {@code centre}, in degrees. */
        private static void arc(VertexConsumer lines, Matrix4f m, float centre, int color) {
            // The band is 0.3 wide, spanning radius 0.8 to 1.1.
            float inner = ARC_RADIUS - 0.3F;
            for (int i = 0; i < ARC_SEGMENTS; i++) {
                // Six segments cover 100 degrees, running from centre minus 50 to centre plus 50,
                // about 16.7 degrees each.
                float a0 = (centre + ARC_SPAN * (i / (float) ARC_SEGMENTS - 0.5F)) * Mth.DEG_TO_RAD;
                float a1 = (centre + ARC_SPAN * ((i + 1) / (float) ARC_SEGMENTS - 0.5F)) * Mth.DEG_TO_RAD;
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 = Mth.cos(a1), s1 = Mth.sin(a1);
                lines.addVertex(m, c0 * inner, s0 * inner, 0).setColor(color);
                lines.addVertex(m, c0 * ARC_RADIUS, s0 * ARC_RADIUS, 0).setColor(color);
                lines.addVertex(m, c1 * ARC_RADIUS, s1 * ARC_RADIUS, 0).setColor(color);
                lines.addVertex(m, c1 * inner, s1 * inner, 0).setColor(color);
            }
        }

        private static void quad(VertexConsumer lines, Matrix4f m, float x0, float y0,
                                 float x1, float y1, float z, int color) {
            // The vertices go around the rectangle in order, as the quad format expects.
            lines.addVertex(m, x0, y0, z).setColor(color);
            lines.addVertex(m, x0, y1, z).setColor(color);
            lines.addVertex(m, x1, y1, z).setColor(color);
            lines.addVertex(m, x1, y0, z).setColor(color);
        }
    }
}
