package com.norlatix.client.mantis;

import com.norlatix.client.cyberware.CyberwareRig;
import com.norlatix.client.cyberware.PreviewDeploy;
import com.norlatix.client.sandevistan.AfterimagePlayerEntity;
import com.norlatix.client.sandevistan.FrozenPlayerAnimation;
import com.norlatix.cyberware.ArmHardware;
import com.norlatix.mantis.MantisImplant;
import com.norlatix.mantis.MantisState;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.animation.PlayerRawAnimationBuilder;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;
import com.zigythebird.playeranim.api.PlayerAnimationFactory;
import com.zigythebird.playeranimcore.animation.RawAnimation;
import com.zigythebird.playeranimcore.animation.layered.IAnimation;
import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractFadeModifier;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonConfiguration;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;
import com.zigythebird.playeranimcore.easing.EasingType;
import com.zigythebird.playeranimcore.enums.PlayState;
import com.zigythebird.playeranimcore.enums.State;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Vector3f;

/** The mantis blades' own animations, driven per limb by the stance in {@link MantisImplant}. */
public abstract class MantisAnimation extends PlayerAnimationController {

    /** Bone names per side, registered as {@code mantis_<side>_<part>}. */
    public static final String[] PARTS = {"frame", "forearm", "strut", "strut_slide", "plate_outer_front",
            "frame_cover_front", "frame_cover_back", "plate_outer_back", "plate_under_front", "plate_under_back",
            "blade", "tip", "extension", "hand", "view",
            "plate_guide_mount", "plate_guide", "plate_guide_slide", "plate_guide_tip", "plate_guide_head"};

    /** One animation layer per side so the arms deploy, idle and strike independently. */
    private final HumanoidArm side;
    /**
     * Appended to every clip id, for example mantis_idle_left.
     */
    private final String suffix;

    /**
     * Deploy state seen at the last update, compared against MantisState to detect a change.
     */
    private boolean deployed;
    /**
     * Last strike sequence seen. A differing value marks a new action.
     */
    private int sequence;
    /**
     * The other arm's strike value at the last update, used to catch a new strike there.
     */
    private int otherStrike;
    /**
     * Counts down from 16 after a deploy, driving the ramp below.
     */
    private int deployTicks;

    /** How far this side's blades are drawn, from 0 to 1, ramping over the deploy or retract. */
    public static float drawWeight(AbstractClientPlayer player, HumanoidArm side, float partial) {
        MantisAnimation c = controller(player, side);
        if (c == null || !c.isActive()) return 0f;
        // While deployed the ramp is 1 - (deployTicks - partial)/16. For example, 8 ticks left
        // with partial 0.5 gives 1 - 7.5/16 ≈ 0.53. Retracting uses (retractTicks - partial)/16.
        // The clamp holds both to 0..1.
        return Math.clamp(c.deployed ? 1f - (c.deployTicks - partial) / 16f : (c.retractTicks - partial) / 16f,
                0f, 1f);
    }

    private int retractTicks;
    /** Playing the yield clip while the other arm strikes. */
    private boolean yielding;
    /** Looping the idle clip; the next clip is triggered directly instead of faded in. */
    private boolean atRest;
    /**
     * Starts at MIN_VALUE so the first update always runs.
     */
    private int lastEntityTick = Integer.MIN_VALUE;

    /** Right-arm binding. */
    public static final class Right extends MantisAnimation {
        Right(AbstractClientPlayer player) { super(player, HumanoidArm.RIGHT); }
    }

    /** Left-arm binding. */
    public static final class Left extends MantisAnimation {
        Left(AbstractClientPlayer player) { super(player, HumanoidArm.LEFT); }
    }

    MantisAnimation(AbstractClientPlayer player, HumanoidArm side) {
        // The state handler always continues; clips are started only by updateState.
        super(player, (controller, state, setter) -> PlayState.CONTINUE);
        this.side = side;
        this.suffix = side == HumanoidArm.LEFT ? "_left" : "_right";
        // First person shows the third-person model with both arms and no held items.
        setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
        setFirstPersonFollowsCamera(false);
        setFirstPersonConfiguration(new FirstPersonConfiguration()
                .setShowLeftArm(true).setShowRightArm(true).setShowLeftItem(false).setShowRightItem(false));
    }

    @Override
    public void registerBones() {
        super.registerBones();
        // Each controller registers the bones of both sides, 20 parts times 2.
        for (String side : new String[]{"_right", "_left"}) {
            for (String part : PARTS) registerPlayerAnimBone("mantis" + side + "_" + part);
        }
    }

    private static final ResourceLocation RIGHT_ID = id("mantis_blades");
    private static final ResourceLocation LEFT_ID = id("mantis_blades_left");

    public static void register() {
        // Each side gets its own layer id, which controller() looks up.
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(RIGHT_ID, 1002, Right::new);
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(LEFT_ID, 1003, Left::new);
    }

    private static MantisAnimation controller(AbstractClientPlayer p, HumanoidArm side) {
        IAnimation layer = PlayerAnimationAccess.getPlayerAnimationLayer(p,
                side == HumanoidArm.LEFT ? LEFT_ID : RIGHT_ID);
        // Null when that side has no layer or the layer is another type.
        return layer instanceof MantisAnimation a ? a : null;
    }

    private static Class<?> type(HumanoidArm side) {
        return side == HumanoidArm.LEFT ? Left.class : Right.class;
    }

    /** Advances both limbs' stance, at most once per entity tick. */
    public static void update(AbstractClientPlayer p) {
        for (HumanoidArm side : HumanoidArm.values()) {
            MantisAnimation c = controller(p, side);
            // tickCount guards against several calls in one entity tick, so timers advance once
            // per tick.
            if (c == null || c.lastEntityTick == p.tickCount) continue;
            c.lastEntityTick = p.tickCount;
            c.updateState();
        }
    }

    public static boolean rendering(AbstractClientPlayer p) {
        return rendering(p, HumanoidArm.RIGHT) || rendering(p, HumanoidArm.LEFT);
    }

    /** Whether this side's blade layer is active; for an afterimage, whether it holds a frozen layer. */
    public static boolean rendering(AbstractClientPlayer p, HumanoidArm side) {
        // An afterimage only counts a frozen layer, never a live controller.
        if (p instanceof AfterimagePlayerEntity) return FrozenPlayerAnimation.layer(p, type(side)) != null;
        MantisAnimation c = controller(p, side);
        return c != null && c.isActive();
    }

    /**
     * How strongly the head follows the blades: the max over both active limbs of the deploy or
     * retract ramp. An afterimage uses its own stored weight.
     */
    public static float headFollowWeight(AbstractClientPlayer p, float partial) {
        if (p instanceof AfterimagePlayerEntity echo) return echo.mantisHeadFollow;
        float weight = 0f;
        for (HumanoidArm side : HumanoidArm.values()) {
            MantisAnimation c = controller(p, side);
            if (c == null || !c.isActive()) continue;
            float phase = c.deployed
                    ? 1f - (c.deployTicks - partial) / 16f
                    : (c.retractTicks - partial) / 16f;
            weight = Math.max(weight, Math.clamp(phase, 0f, 1f));
        }
        return weight;
    }

    /** Feeds the bone transform that drives the extending hardware. */
    public static CyberwareRig.Transform transform(AbstractClientPlayer p, String name) {
        // Any name without the mantis_left_ prefix is treated as the right side.
        HumanoidArm side = name.startsWith("mantis_left_") ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
        PlayerAnimBone b;
        FrozenPlayerAnimation.Layer frozen = FrozenPlayerAnimation.layer(p, type(side));
        MantisAnimation c = controller(p, side);
        // A frozen layer wins over the live controller.
        if (frozen == null && (c == null || !c.isActive())) {
            // No live or frozen layer: use the preview pose if there is one, else identity.
            CyberwareRig.Transform shown = PreviewDeploy.transform(p, "mantis_blades", side, name);
            return shown != null ? shown : CyberwareRig.Transform.IDENTITY;
        }
        b = frozen != null ? frozen.get3DTransform(new PlayerAnimBone(name))
                : c.get3DTransform(new PlayerAnimBone(name));
        // Animation positions are in pixels with Y pointing the other way. For example, positionY
        // 8 becomes -0.5.
        return new CyberwareRig.Transform(
                new Vector3f(b.positionX / 16f, -b.positionY / 16f, b.positionZ / 16f),
                new Vector3f(b.rotX, b.rotY, b.rotZ),
                new Vector3f(b.scaleX, b.scaleY, b.scaleZ));
    }

    private void updateState() {
        // The timers count down before any early return.
        if (retractTicks > 0) retractTicks--;
        if (deployTicks > 0) deployTicks--;
        MantisState state = MantisImplant.state(player, side);
        // Syncing the sequence here keeps a stale strike from replaying once deploying is allowed
        // again.
        if (!MantisImplant.canDeploy(player, side)) {
            // Can't deploy: stop at once and reset.
            stop();
            deployed = false;
            retractTicks = 0;
            deployTicks = 0;
            sequence = state.sequence();
            return;
        }
        // Without the idle clip no state is recorded, so a pending deploy change is still seen
        // once the clips exist.
        if (!PlayerAnimResources.hasAnimation(id("mantis_idle" + suffix))) return;
        if (state.deployed() != deployed) { // Deploy state changed.
            RawAnimation clip = hold((state.deployed() ? "mantis_deploy" : "mantis_retract") + suffix);
            if (isActive()) {
                // Fade from the current pose when a clip is already playing.
                replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(3, EasingType.LINEAR), clip, false);
            } else {
                triggerAnimation(clip);
            }
            // The 16-tick timers match the /16 ramps in drawWeight and headFollowWeight.
            retractTicks = state.deployed() ? 0 : 16;
            deployTicks = state.deployed() ? 16 : 0;
            atRest = false;
        } else if (state.deployed() && state.sequence() != sequence && state.action() == MantisState.LEAP) {
            // Action 4 only resets the flags; no new clip.
            atRest = false;
            yielding = false;
        } else if (state.deployed() && state.sequence() != sequence) { // New strike.
            // An idle or unlisted action yields if the other arm is striking, else idles.
            String clip = switch (state.action()) {
                case MantisState.SLASH -> "mantis_cut";
                case MantisState.CHARGE -> "mantis_charge";
                case MantisState.CROSS -> "mantis_cross";
                default -> ArmHardware.striking(player, side.getOpposite()) ? "mantis_yield" : "mantis_idle";
            };
            String id = clip + suffix;
            // Idle loops; every other clip holds its last frame.
            boolean idle = id.startsWith("mantis_idle");
            play(idle ? loop() : hold(id));
            // A new strike ends the deploy ramp, so the draw weight jumps to 1.
            deployTicks = 0;
            yielding = id.startsWith("mantis_yield");
            atRest = idle;
        } else if (state.deployed() && deployTicks == 0 && state.action() == MantisState.IDLE
                && ArmHardware.striking(player, side.getOpposite())
                && ArmHardware.strike(player, side.getOpposite()) != otherStrike) {
            // The other arm started a new strike: this limb yields to it.
            play(hold("mantis_yield" + suffix));
            yielding = true;
            atRest = false;
        } else if (state.deployed() && yielding && !ArmHardware.striking(player, side.getOpposite())) {
            // The other arm stopped striking: back to the idle loop.
            play(loop());
            yielding = false;
            atRest = true;
        } else if (state.deployed() && deployTicks == 0 && state.action() == MantisState.IDLE && !yielding
                && isHoldingLastFrame()) {
            // A held clip has finished, so return to the idle loop.
            play(loop());
            atRest = true;
        }
        // Stopping waits for the retract ramp, so the retract clip plays its full 16 ticks.
        if (!state.deployed() && retractTicks == 0) stop();
        deployed = state.deployed();
        sequence = state.sequence();
        // Recorded every tick, so only a change in the other arm's strike triggers a yield.
        otherStrike = ArmHardware.strike(player, side.getOpposite());
    }

    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("norlatix", name);
    }

    /** The idle loop as a fresh clip. */
    private RawAnimation loop() {
        return PlayerRawAnimationBuilder.begin().thenLoop(id("mantis_idle" + suffix)).build();
    }

    /** Fades into the clip, or triggers it directly when idle-looping or inactive. */
    private void play(RawAnimation clip) {
        if (!atRest && isActive()) {
            replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(2, EasingType.LINEAR), clip, false);
        } else {
            triggerAnimation(clip);
        }
    }

    private boolean isHoldingLastFrame() {
        // PAUSED is taken as a play-and-hold clip resting on its last frame.
        return getAnimationState() == State.PAUSED;
    }

    private static RawAnimation hold(String animationId) {
        return PlayerRawAnimationBuilder.begin().thenPlayAndHold(id(animationId)).build();
    }
}
