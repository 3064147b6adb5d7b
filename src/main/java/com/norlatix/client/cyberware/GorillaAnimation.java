/*
 * Drives one animation layer per arm for the Gorilla Arms implant on the client. register installs
 * both layer factories and a client tick listener that calls update for every player in the level.
 * update finds each side's controller and advances it at most once per entity tick. updateState
 * reads GorillaCombat and ArmHardware state, compares it with values stored on the previous tick,
 * and starts at most one new clip: deploy or retract, a punch or smash, charge, the charged loop,
 * yield, or the guard loop. cameraArm and rendering let first-person code read the layer's pose
 * and whether it is active.
 */
package com.norlatix.client.cyberware;

import com.norlatix.client.monowire.MonowireFirstPerson;
import com.norlatix.cyberware.ArmHardware;
import com.norlatix.cyberware.GorillaCombat;
import com.norlatix.cyberware.GorillaState;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.animation.PlayerRawAnimationBuilder;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;
import com.zigythebird.playeranim.api.PlayerAnimationFactory;
import com.zigythebird.playeranimcore.animation.RawAnimation;
import com.zigythebird.playeranimcore.animation.layered.IAnimation;
import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractFadeModifier;
import com.zigythebird.playeranimcore.animation.layered.modifier.MirrorModifier;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonConfiguration;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;
import com.zigythebird.playeranimcore.easing.EasingType;
import com.zigythebird.playeranimcore.enums.PlayState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3f;

/** Per-arm controller. The clips are authored for the left arm; the right
 *  arm's controller plays them through a mirror modifier. */
public abstract class GorillaAnimation extends PlayerAnimationController {
    /**
     * Layer ids used both when registering the factories and when controller looks a layer up, so
     * the two must stay the same.
     */
    private static final ResourceLocation LEFT_ID = id("gorilla_arms");
    private static final ResourceLocation RIGHT_ID = id("gorilla_arms_right");
    /**
     * Index order must match PUNCH_TICKS, because updateState uses one index for both arrays.
     */
    private static final String[] PUNCHES = {"gorilla_jab", "gorilla_hook", "gorilla_uppercut"};
    /** Transition lengths in ticks. */
    private static final int DEPLOY_TICKS = 10;
    private static final int RETRACT_TICKS = 8;
    private static final int SMASH_TICKS = 12;
    /** jab/hook/uppercut. */
    private static final int[] PUNCH_TICKS = {7, 8, 9};

    /**
     * Fixed per controller; every GorillaCombat and ArmHardware query in updateState is made for
     * this side, and the other arm is its opposite.
     */
    private final HumanoidArm side;
    /**
     * deployed and charging hold last tick's values for change detection; yielding is set while
     * the yield clip is playing, and atRest while the guard loop is playing.
     */
    private boolean deployed, yielding, atRest, charging;
    /**
     * Countdowns in ticks; while transitionTicks is above zero the idle clips (yield, guard) are
     * not started, and after a retract the layer is stopped once retractTicks reaches zero.
     */
    private int transitionTicks, retractTicks;
    /**
     * sequence and otherStrike hold last tick's strike values; charged counts consecutive charging
     * ticks.
     */
    private int sequence, otherStrike, charged;
    /** Keeps the state from being advanced twice in the same entity tick. */
    private int lastEntityTick = Integer.MIN_VALUE;

    GorillaAnimation(AbstractClientPlayer player, HumanoidArm side) {
        // The state handler always returns CONTINUE, so every clip change comes from updateState
        // through play and stop.
        super(player, (controller, state, setter) -> PlayState.CONTINUE);
        this.side = side;
        setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
        setFirstPersonFollowsCamera(false);
        setFirstPersonConfiguration(new FirstPersonConfiguration()
                .setShowLeftArm(true).setShowRightArm(true)
                .setShowLeftItem(false).setShowRightItem(false));

        // Only the right controller mirrors, since the clips are posed for the left arm.
        if (side == HumanoidArm.RIGHT) {
            MirrorModifier mirror = new MirrorModifier();
            mirror.enabled = true;
            addModifierLast(mirror);
        }
    }

    /** One controller per arm, each registered as its own layer. */
    public static final class Left extends GorillaAnimation {
        Left(AbstractClientPlayer p) { super(p, HumanoidArm.LEFT); }
    }

    public static final class Right extends GorillaAnimation {
        Right(AbstractClientPlayer p) { super(p, HumanoidArm.RIGHT); }
    }

    /** Extra bone read by cameraArm to place the first-person arm. */
    @Override
    public void registerBones() {
        super.registerBones();
        // Registering the bone lets clips key it, so cameraArm can read its transform.
        registerPlayerAnimBone("gorilla_camera");
    }

    public static void register() {
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(LEFT_ID, 1002, Left::new);
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(RIGHT_ID, 1005, Right::new);

        // Runs after every client tick; it does nothing while no level is loaded or the game is
        // paused.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null || mc.isPaused()) return;
            for (AbstractClientPlayer player : mc.level.players()) {
                update(player);
            }
        });
    }

    private static GorillaAnimation controller(AbstractClientPlayer player, HumanoidArm side) {
        IAnimation layer = PlayerAnimationAccess.getPlayerAnimationLayer(player,
                side == HumanoidArm.LEFT ? LEFT_ID : RIGHT_ID);
        // Null when the player has no layer under that id or the layer is of another type.
        return layer instanceof GorillaAnimation gorilla ? gorilla : null;
    }

    public static void update(AbstractClientPlayer player) {
        for (HumanoidArm side : HumanoidArm.values()) {
            GorillaAnimation animation = controller(player, side);
            // lastEntityTick starts at Integer.MIN_VALUE, so the first call always runs; a second
            // call in the same entity tick is skipped and countdowns do not drop twice.
            if (animation != null && animation.lastEntityTick != player.tickCount) {
                animation.lastEntityTick = player.tickCount;
                animation.updateState();
            }
        }
    }

    /** True while either arm's controller is active. */
    public static boolean rendering(AbstractClientPlayer player) {
        return rendering(player, HumanoidArm.LEFT)
                || rendering(player, HumanoidArm.RIGHT);
    }

    public static boolean rendering(AbstractClientPlayer player, HumanoidArm side) {
        GorillaAnimation animation = controller(player, side);
        return animation != null && animation.isActive();
    }

    /** Applies the raw gorilla_camera bone to the first-person arm,
     *  mirrored for the right side. */
    public static void cameraArm(AbstractClientPlayer player, HumanoidArm side, ModelPart arm) {
        GorillaAnimation animation = controller(player, side);
        if (animation == null || !animation.isActive()) return;
        PlayerAnimBone bone = animation.get3DTransformRaw(new PlayerAnimBone("gorilla_camera"));
        // The right arm flips X position and Y/Z rotation. Positions are in pixels and become
        // blocks: positionX 8 gives 0.5 on the left and -0.5 on the right, and Y is also negated.
        float mirror = side == HumanoidArm.LEFT ? 1.0F : -1.0F;
        MonowireFirstPerson.cameraArm(arm, new CyberwareRig.Transform(
                new Vector3f(mirror * bone.positionX / 16.0F, -bone.positionY / 16.0F, bone.positionZ / 16.0F),
                new Vector3f(bone.rotX, mirror * bone.rotY, mirror * bone.rotZ), new Vector3f(1.0F)));
    }

    private void updateState() {
        // Counters drop before any new value is set, so a deploy that sets 10 reaches zero ten
        // updates later.
        if (transitionTicks > 0) transitionTicks--;
        if (retractTicks > 0) retractTicks--;

        GorillaState state = GorillaCombat.state(player);
        int nextSequence = state.sequence(side);
        if (!GorillaCombat.functional(player, side)) {
            // Arm not functional: drop the animation and reset the state.
            stop();
            deployed = false;
            retractTicks = 0;
            transitionTicks = 0;
            // Syncing sequence here keeps a strike counted while the arm was down from playing a
            // punch once it works again.
            sequence = nextSequence;
            return;
        }

        // Until the clips are loaded nothing is played and no stored state changes, so any pending
        // change is handled on the first tick they exist.
        if (!PlayerAnimResources.hasAnimation(id("gorilla_guard"))) return;

        boolean next = GorillaCombat.deployed(player, side);
        HumanoidArm other = side.getOpposite();
        boolean otherStriking = ArmHardware.striking(player, other);
        boolean charge = next && state.charging(side);
        // Resets to zero whenever charging stops, so it equals CHARGE_TICKS on just one tick of
        // each charge.
        charged = charge ? charged + 1 : 0;

        // The branches run in priority order: a deploy change beats a new strike, which beats
        // charging, which beats the idle clips.
        if (next != deployed) {
            play(hold(next ? "gorilla_deploy" : "gorilla_retract"));
            transitionTicks = next ? DEPLOY_TICKS : RETRACT_TICKS;
            retractTicks = next ? 0 : RETRACT_TICKS;
            yielding = false;
            atRest = false;
        } else if (next && nextSequence != sequence) {
            // Maps the sequence onto the three punches: 1 gives jab, 2 hook, 3 uppercut, 4 jab
            // again; floorMod keeps 0 in range, giving index 2 (uppercut).
            int punch = Math.floorMod(nextSequence - 1, PUNCHES.length);
            if (state.smash(side)) {
                play(hold("gorilla_smash"));
                transitionTicks = SMASH_TICKS;
            } else {
                play(hold(PUNCHES[punch]));
                transitionTicks = PUNCH_TICKS[punch];
            }
            yielding = false;
            atRest = false;
        } else if (charge && !charging) {
            play(hold("gorilla_charge"));
            transitionTicks = 0;
            yielding = false;
            atRest = false;
        } else if (charge && charged == GorillaCombat.CHARGE_TICKS) {
            // Once the charge has lasted CHARGE_TICKS, switches to the looping charged clip.
            play(PlayerRawAnimationBuilder.begin().thenLoop(id("gorilla_charged")).build());
        } else if (next && !charge && transitionTicks == 0 && otherStriking
                && (!yielding || ArmHardware.strike(player, other) != otherStrike)) {
            play(hold("gorilla_yield"));
            yielding = true;
            atRest = false;
        } else if (next && !charge && transitionTicks == 0 && !otherStriking && !atRest) {
            play(PlayerRawAnimationBuilder.begin().thenLoop(id("gorilla_guard")).build());
            yielding = false;
            atRest = true;
        }

        // Reached only after a retract has counted down, or when the arm was never deployed.
        if (!next && retractTicks == 0) {
            stop();
        }
        // Saved for the next tick's comparisons; this must run after the branches above, which
        // read the old values.
        deployed = next;
        sequence = nextSequence;
        otherStrike = ArmHardware.strike(player, other);
        charging = charge;
    }

    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("norlatix", name);
    }

    /**
     * A running one-shot clip fades over 2 ticks, the guard loop over 1, and an inactive layer
     * starts the clip with no fade.
     */
    private void play(RawAnimation clip) {
        if (isActive() && !atRest) {
            replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(2, EasingType.LINEAR), clip, false);
        } else if (isActive()) {
            replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(1, EasingType.LINEAR), clip, false);
        } else {
            triggerAnimation(clip);
        }
    }

    /**
     * Plays the clip once and holds its last frame until the next play or stop.
     */
    private static RawAnimation hold(String once) {
        return PlayerRawAnimationBuilder.begin().thenPlayAndHold(id(once)).build();
    }
}
