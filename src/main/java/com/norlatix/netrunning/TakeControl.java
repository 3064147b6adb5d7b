package com.norlatix.netrunning;

import com.norlatix.compat.SecurityCraftIntegration;
import com.norlatix.compat.VistaIntegration;
import com.norlatix.cyberware.ArmControls;
import com.norlatix.cyberware.ArmImplants;
import com.norlatix.cyberware.PlayerData;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The suite's pet trick: seize a control with the ICE, see through a camera or viewfinder, or
 * work a control from afar. One session at a time, ended by range, damage, deployed arms or a
 * lost view. The security-mod specifics route through a facade.
 */
@EventBusSubscriber(modid = "norlatix")
public final class TakeControl {
    /** Blocks tagged here can be seized: cameras, consoles, anything that means to be operated. */
    public static final TagKey<Block> CONTROLS = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("norlatix", "take_control"));

    /**
     * Seize modes stored in Control.kind and synced as a var-int. OFF means no session, and any
     * other value is a live one.
     */
    public static final int OFF = 0, CAMERA = 1, VIEWFINDER = 2, REMOTE = 3;
    // height of a viewfinder's lens above its block's centre
    private static final double VISTA_LENS = 0.45;
    // the clearance view rays need off every face of whatever they leave or enter through
    private static final double CLEAR = 0.05;
    // how far a sightline reaches before it counts as having left the control
    private static final double PAST = 2.0;
    // reach past the block's centre that still counts as its own surface for a remote operator
    private static final double REACH = 0.9;
    // how far the body's eyes may be from the seized control
    private static final double LEASH = 64.0;

    private static final ResourceLocation SECURITY_CAMERA = ResourceLocation.parse("securitycraft:security_camera");
    private static final ResourceLocation VISTA_VIEWFINDER = ResourceLocation.parse("vista:viewfinder");
    /**
     * Read once at class load. CAMERA and VIEWFINDER can only be assigned while their mod is
     * loaded, which is what lets start, end and valid call the facades unguarded.
     */
    private static final boolean SECURITYCRAFT = ModList.get().isLoaded("securitycraft");
    private static final boolean VISTA = ModList.get().isLoaded("vista");

    /** A live seizure: the control being held, and what kind it is. */
    public record Control(BlockPos pos, int kind) {
        /**
         * The position means nothing while kind is OFF, so readers check kind first.
         */
        public static final Control NONE = new Control(BlockPos.ZERO, OFF);
        public static final StreamCodec<ByteBuf, Control> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Control::pos,
                ByteBufCodecs.VAR_INT, Control::kind,
                Control::new);
    }

    /** Take Control's target test. */
    public static boolean controls(BlockState state) {
        return state.is(CONTROLS);
    }

    public static Control get(Player p) {
        return p.getData(PlayerData.CONTROL);
    }

    public static boolean active(Player p) {
        return get(p).kind() != OFF;
    }

    /** The seize mode a control lends its operator, by what it turns out to be. */
    private static int kind(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());

        if (SECURITYCRAFT && id.equals(SECURITY_CAMERA)) {
            return CAMERA;
        }

        if (VISTA && id.equals(VISTA_VIEWFINDER)) {
            return VIEWFINDER;
        }

        // Any other tagged block is worked remotely, seen from the player's own eyes.
        return REMOTE;
    }

    static void start(ServerPlayer p, BlockPos pos) {
        ServerLevel level = p.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (!controls(state)) {
            return;
        }

        // one session at a time, with the arm implants put away
        end(p);
        // Ending first releases any previous camera or viewfinder by the position still on record.
        // Writing the new Control before that would lose it.
        ArmImplants.retractAll(p);

        int kind = kind(state);
        // Copied with immutable() since the caller's position may be mutable, and this one is kept
        // for the whole session.
        p.setData(PlayerData.CONTROL, new Control(pos.immutable(), kind));

        if (kind == CAMERA) {
            SecurityCraftIntegration.mount(level, pos, p);
        } else if (kind == VIEWFINDER) {
            VistaIntegration.view(level, pos, p);
        }
    }

    public static void end(ServerPlayer p) {
        end(p, p.serverLevel());
    }

    private static void end(ServerPlayer p, ServerLevel level) {
        Control control = get(p);

        if (control.kind() == OFF) {
            return;
        }

        // Cleared before the facade calls, so a re-entrant end during dismount or release returns
        // at the OFF check.
        p.setData(PlayerData.CONTROL, Control.NONE);

        if (control.kind() == CAMERA) {
            SecurityCraftIntegration.dismount(p);
        } else if (control.kind() == VIEWFINDER) {
            VistaIntegration.release(level, control.pos(), p);
        }
    }

    // the block's "facing" direction, or null for one that faces no way
    public static Direction facing(BlockState state) {
        // Matched by property name, so any block's own facing property counts. The first one
        // holding a Direction wins.
        for (Property<?> property : state.getProperties()) {
            if (!property.getName().equals("facing")) {
                continue;
            }

            if (state.getValue(property) instanceof Direction direction) {
                return direction;
            }
        }

        return null;
    }

    /** Where the operator sees from: the seized camera or viewfinder, otherwise their own eyes. */
    public static Vec3 eye(Player p) {
        Control control = get(p);

        if (control.kind() == OFF || control.kind() == REMOTE) {
            return p.getEyePosition();
        }

        Vec3 point = DeviceHacks.center(p.level(), control.pos());
        // A viewfinder sees from its lens, 0.45 above the centre, and a camera from the centre
        // itself.
        return control.kind() == VIEWFINDER ? point.add(0, VISTA_LENS, 0) : point;
    }

    /**
     * The view point moved out of the control's own block along the sightline toward a target,
     * so the housing does not block the view.
     */
    public static Vec3 eye(Player p, Vec3 toward) {
        Vec3 start = eye(p);
        int mode = get(p).kind();
        if (mode != CAMERA && mode != VIEWFINDER) return start;

        // The housing box, grown by CLEAR, is clipped from a point 2 blocks out back toward the
        // start to find where the sightline leaves it. The result is then stepped CLEAR further
        // out. Looking along +x from a camera's centre, the face is hit at +0.55 and the eye ends
        // at +0.60.
        AABB glass = AABB.ofSize(DeviceHacks.center(p.level(), get(p).pos()), 1, 1, 1).inflate(CLEAR);
        Vec3 direction = toward.subtract(start).normalize();
        Vec3 past = start.add(direction.scale(PAST));

        return glass.clip(past, start).orElse(start).add(direction.scale(CLEAR));
    }

    /**
     * Whether the player may target this entity: itself only while holding a control, and never
     * the entity it is viewing through.
     */
    public static boolean targets(Player p, Entity target) {
        // Seen from a control, the body is a target like any other. Otherwise it never is.
        if (target == p) return active(p);

        // Only the server knows the camera entity, so the client allows the target.
        return !(p instanceof ServerPlayer server) || server.getCamera() != target;
    }

    /** Whether the player holds the control at this position. */
    public static boolean reaches(Player p, BlockPos pos) {
        Control control = get(p);
        return control.kind() != OFF && control.pos().equals(pos);
    }

    public static boolean reaches(Player p, double x, double y, double z) {
        Control control = get(p);
        // only a remote operator works the control itself; points near the block count as the block
        if (control.kind() != REMOTE) return false;

        // Either the plain block centre or DeviceHacks.center counts, strictly within 0.9 blocks
        // (0.81 squared).
        return Vec3.atCenterOf(control.pos()).distanceToSqr(x, y, z) < REACH * REACH
                || DeviceHacks.center(p.level(), control.pos()).distanceToSqr(x, y, z) < REACH * REACH;
    }

    /** Life, the control, range, the arms and the view together: any failure ends the session. */
    private static boolean valid(ServerPlayer p) {
        Control control = get(p);
        ServerLevel level = p.serverLevel();
        BlockPos pos = control.pos();

        // Loaded is tested before the state is read, so an unloaded control ends the session
        // instead of having its chunk read.
        if (!p.isAlive() || !Netrunning.usable(p) || !level.isLoaded(pos) || !controls(level.getBlockState(pos))) {
            return false;
        }

        // Squared comparison: 64 blocks is 4096.
        if (DeviceHacks.center(level, pos).distanceToSqr(p.getEyePosition()) > LEASH * LEASH) {
            return false;
        }

        // a deployed arm implant ends the session
        for (HumanoidArm side : HumanoidArm.values()) {
            if (ArmControls.deployedOn(p, side)) return false;
        }

        // Camera and viewfinder sessions also end once the mod reports the player is no longer
        // looking through that block.
        return switch (control.kind()) {
            case CAMERA -> SecurityCraftIntegration.viewing(p, pos);
            case VIEWFINDER -> VistaIntegration.viewing(level, pos, p);
            default -> true;
        };
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer p && active(p) && !valid(p)) {
            end(p);
        }
    }

    @SubscribeEvent
    public static void hurt(LivingDamageEvent.Post event) {
        // Any damage actually taken ends the session, including while viewing through a camera.
        if (event.getEntity() instanceof ServerPlayer p) {
            end(p);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            end(p);
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) {
            return;
        }

        // the viewer piece belongs to the dimension it was opened in
        ServerLevel from = p.server.getLevel(event.getFrom());
        // Falls back to the current level if the old one cannot be found.
        end(p, from == null ? p.serverLevel() : from);
    }

    @SubscribeEvent
    public static void attack(AttackEntityEvent event) {
        // No melee while holding a control, in any mode.
        if (active(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void useBlock(PlayerInteractEvent.RightClickBlock event) {
        Player p = event.getEntity();
        if (!active(p)) {
            return;
        }

        // a remote operator may use the seized control, but not with the held item; every other block use is cancelled
        if (get(p).kind() == REMOTE && reaches(p, event.getPos())) {
            // The block still reacts, but the held item is never used on it.
            event.setUseItem(TriState.FALSE);
        } else {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void useItem(PlayerInteractEvent.RightClickItem event) {
        if (active(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void useEntity(PlayerInteractEvent.EntityInteract event) {
        if (active(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void useEntityAt(PlayerInteractEvent.EntityInteractSpecific event) {
        if (active(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void hit(PlayerInteractEvent.LeftClickBlock event) {
        if (active(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void breakBlock(BlockEvent.BreakEvent event) {
        if (active(event.getPlayer())) {
            event.setCanceled(true);
        }
    }
}
