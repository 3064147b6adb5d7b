/*
 * Keeps one animation layer per arm in step with the monowire implant. Each tick, update compares
 * the implant's deploy flag, stroke counter and action, and the other arm's strike counter, with
 * the values stored on the previous tick, then picks at most one clip. Draw and retract come
 * first, then cross, lash, charge, yield and idle. The static queries look up a side's layer
 * through the animation access API and give a neutral answer when none is attached. Transforms
 * read a frozen afterimage copy first, then the live layer, and otherwise fall back to the deploy
 * preview.
 */
package com.norlatix.client.monowire;

import com.norlatix.client.cyberware.CyberwareRig;
import com.norlatix.client.cyberware.PreviewDeploy;
import com.norlatix.client.sandevistan.AfterimagePlayerEntity;
import com.norlatix.client.sandevistan.FrozenPlayerAnimation;
import com.norlatix.cyberware.ArmHardware;
import com.norlatix.monowire.MonowireCombat;
import com.norlatix.monowire.MonowireImplant;
import com.norlatix.monowire.MonowirePhysics;
import com.norlatix.monowire.MonowireState;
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
import com.zigythebird.playeranimcore.enums.State;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Vector3f;

/**
 * The monowire's pose layer, one per arm. It draws the arm when the wire
 * deploys, plays lashes, crosses and charges as strikes land, gives way while
 * the other arm strikes, and stows the arm when the wire retracts.
 *
 * <p>{@link #update} advances the layers once per entity tick; rendering code
 * asks {@link #rendering} and reads {@link #transform}.
 */
public abstract class MonowireAnimation extends PlayerAnimationController {

    /**
     * Layer keys for each arm; register and of must use the same id for a side.
     */
    private static final ResourceLocation RIGHT_ID = id("monowire");
    private static final ResourceLocation LEFT_ID = id("monowire_left");

    /**
     * Arm this layer animates, fixed at construction.
     */
    private final HumanoidArm side;
    /**
     * Deploy flag from the previous update; a change to true starts the draw and a change to false
     * starts the retract.
     */
    private boolean deployed;
    /** Whether the current pose was chosen with the other hand free. */
    private boolean held;
    /** Whether the idle loop is playing. */
    private boolean atRest;
    /** Whether the arm is making way for a strike of the other arm. */
    private boolean yielding;
    /** Strike counter, diffed to spot the tick a strike lands. */
    private int stroke;
    /**
     * Implant action from the previous update, used to detect entering CHARGE and leaving a
     * non-idle action.
     */
    private int action;
    /**
     * Opposite arm's strike counter at the previous update; a different value now means that arm
     * began a new strike.
     */
    private int otherStrike;
    /**
     * Set to 8 by a draw; yield and idle wait until it reaches 0, and gripping needs it at 4 or
     * below.
     */
    private int drawTicks;
    /**
     * Set to 10 when a cross or lash lands; slashAge reports 10 minus this.
     */
    private int slashTicks;
    /**
     * Set to 8 by a retract; the layer is stopped on the update where it reaches 0.
     */
    private int retractTicks;
    /** {@code player.tickCount} of the last update: once per tick, never per frame. */
    private int lastEntityTick = Integer.MIN_VALUE;

    /**
     * The base predicate always continues, so clips end only through stop or a replacement. In
     * first person the third-person model is drawn without following the camera, with both arms
     * shown and both held items hidden.
     */
    MonowireAnimation(AbstractClientPlayer player, HumanoidArm side) {
        super(player, (controller, state, setter) -> PlayState.CONTINUE);
        this.side = side;
        setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
        setFirstPersonFollowsCamera(false);
        setFirstPersonConfiguration(new FirstPersonConfiguration().setShowRightArm(true)
                .setShowLeftArm(true).setShowRightItem(false).setShowLeftItem(false));
        // The left arm plays the right-arm clips mirrored
        if (side == HumanoidArm.LEFT) {
            MirrorModifier mirror = new MirrorModifier();
            mirror.enabled = true;
            addModifierLast(mirror);
        }
    }

    /**
     * Separate classes per arm let type(side) pick out the matching frozen copy.
     */
    public static final class Right extends MonowireAnimation {
        Right(AbstractClientPlayer player) {
            super(player, HumanoidArm.RIGHT);
        }
    }

    public static final class Left extends MonowireAnimation {
        Left(AbstractClientPlayer player) {
            super(player, HumanoidArm.LEFT);
        }
    }

    /**
     * Adds the extra bones so transform can read them by name from the clips.
     */
    @Override
    public void registerBones() {
        super.registerBones();
        for (String bone : new String[] { "monowire_gate", "monowire_feed", "wire_view", "offhand_view" }) {
            registerPlayerAnimBone(bone);
        }
    }

    /**
     * The left layer is registered with priority 1005 and the right with 1000.
     */
    public static void register() {
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(RIGHT_ID, 1000, Right::new);
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(LEFT_ID, 1005, Left::new);
    }

    /**
     * Returns null when no layer is attached or the layer under that id has another type; every
     * caller checks for null.
     */
    private static MonowireAnimation of(AbstractClientPlayer player, HumanoidArm side) {
        IAnimation layer = PlayerAnimationAccess.getPlayerAnimationLayer(player,
                side == HumanoidArm.LEFT ? LEFT_ID : RIGHT_ID);
        return layer instanceof MonowireAnimation animation ? animation : null;
    }

    private static Class<?> type(HumanoidArm side) {
        return side == HumanoidArm.LEFT ? Left.class : Right.class;
    }

    /** Advances each arm's layer at most once per entity tick. */
    public static void update(AbstractClientPlayer player) {
        for (HumanoidArm side : HumanoidArm.values()) {
            MonowireAnimation animation = of(player, side);
            if (animation != null && animation.lastEntityTick != player.tickCount) {
                animation.lastEntityTick = player.tickCount;
                animation.updateState();
            }
        }
    }

    public static boolean rendering(AbstractClientPlayer player) {
        return rendering(player, HumanoidArm.RIGHT) || rendering(player, HumanoidArm.LEFT);
    }

    /**
     * An afterimage counts if it carries a frozen copy; a live player counts only while its layer
     * is active.
     */
    public static boolean rendering(AbstractClientPlayer player, HumanoidArm side) {
        // Afterimages carry a frozen copy of the layer instead of a live one
        if (player instanceof AfterimagePlayerEntity) {
            return FrozenPlayerAnimation.layer(player, type(side)) != null;
        }
        MonowireAnimation animation = of(player, side);
        return animation != null && animation.isActive();
    }

    /**
     * True only while the layer is active and its current pose was chosen with the other hand
     * free.
     */
    public static boolean holdsOther(AbstractClientPlayer player, HumanoidArm side) {
        MonowireAnimation animation = of(player, side);
        return animation != null && animation.isActive() && animation.held;
    }

    /**
     * Does not require an active layer. Example: a draw sets drawTicks to 8, and this turns true
     * four updates later when it has counted down to 4, provided no strike is running.
     */
    public static boolean gripping(AbstractClientPlayer player, HumanoidArm side) {
        MonowireAnimation animation = of(player, side);
        return animation != null && animation.held && (animation.deployed || animation.retractTicks > 0)
                && animation.slashTicks == 0 && animation.drawTicks <= 4;
    }

    /**
     * Uses the arm that MonowireImplant.side reports for the player.
     */
    public static int slashAge(AbstractClientPlayer player) {
        return slashAge(player, MonowireImplant.side(player));
    }

    /**
     * Ticks since the last strike clip, capped at 10; with no layer it returns 10. Example: a lash
     * sets 10, giving age 0, and after three more updates slashTicks is 7, giving age 3.
     */
    public static int slashAge(AbstractClientPlayer player, HumanoidArm side) {
        MonowireAnimation animation = of(player, side);
        return animation == null ? 10 : 10 - animation.slashTicks;
    }

    /** Bone transform of the live or frozen layer, or the preview pose while neither plays. */
    public static CyberwareRig.Transform transform(AbstractClientPlayer player, HumanoidArm side, String name) {
        // The frozen copy is looked up for any player, and when present it wins over the live
        // layer.
        FrozenPlayerAnimation.Layer frozen = FrozenPlayerAnimation.layer(player, type(side));
        MonowireAnimation animation = of(player, side);
        // Bones ending in _view get no preview pose and so fall back to identity.
        if (frozen == null && (animation == null || !animation.isActive())) {
            CyberwareRig.Transform shown = name.endsWith("_view") ? null
                    : PreviewDeploy.transform(player, "monowire", side, name);
            return shown != null ? shown : CyberwareRig.Transform.IDENTITY;
        }
        PlayerAnimBone bone = frozen != null ? frozen.raw(new PlayerAnimBone(name))
                : animation.get3DTransformRaw(new PlayerAnimBone(name));
        // Bone positions are in sixteenths of a block with Y pointing the other way. Example:
        // positionY 8 becomes y = -0.5. Rotation and scale pass through unchanged.
        return new CyberwareRig.Transform(
                new Vector3f(bone.positionX / 16f, -bone.positionY / 16f, bone.positionZ / 16f),
                new Vector3f(bone.rotX, bone.rotY, bone.rotZ),
                new Vector3f(bone.scaleX, bone.scaleY, bone.scaleZ));
    }

    /** {@link #transform}, mirrored back for the left arm. */
    public static CyberwareRig.Transform view(AbstractClientPlayer player, HumanoidArm side, String name) {
        CyberwareRig.Transform transform = transform(player, side, name);
        if (side != HumanoidArm.LEFT) {
            return transform;
        }
        // Undoes the MirrorModifier on the left layer: X position, Y rotation and Z rotation
        // change sign. Example: x 0.25 becomes -0.25.
        return new CyberwareRig.Transform(
                new Vector3f(-transform.position().x, transform.position().y, transform.position().z),
                new Vector3f(transform.rotation().x, -transform.rotation().y, -transform.rotation().z),
                transform.scale());
    }

    public static boolean outletOpen(AbstractClientPlayer player, HumanoidArm side) {
        // The gate counts as open once its converted y falls below -1/64, which means a raw
        // positionY above 0.25. Example: raw 0.5 gives -0.03125, which is open.
        return transform(player, side, "monowire_gate").position().y < -0.015625F;
    }

    private void updateState() {
        // Countdowns run before any clip is chosen, so a clip picked this tick starts from its
        // full count.
        if (drawTicks > 0) {
            drawTicks--;
        }
        if (slashTicks > 0) {
            slashTicks--;
        }
        if (retractTicks > 0) {
            retractTicks--;
        }

        boolean next = MonowireImplant.deployed(player, side);
        // Missing hardware or a failed use check stops the layer and clears its state; the early
        // return leaves stroke, action and otherStrike at their old values.
        boolean safe = MonowireImplant.hasHardware(player, side) && MonowireCombat.canUse(player, side);
        if (!safe) {
            stop();
            deployed = false;
            retractTicks = 0;
            slashTicks = 0;
            drawTicks = 0;
            return;
        }
        // Without the clips on disk there is nothing to play
        if (!PlayerAnimResources.hasAnimation(id("monowire_idle_alone"))) {
            return;
        }

        MonowireState state = MonowireImplant.state(player, side);
        // Whether the other hand is free now; held only takes this value on a draw or on settling
        // into idle.
        boolean nextHeld = MonowireCombat.otherHandFree(player, side);

        // The branches are exclusive and checked in order, so a draw or retract hides any strike
        // that lands on the same tick.
        if (next && !deployed) {
            held = nextHeld;
            atRest = false;
            yielding = false;
            play(clip(held ? "monowire_draw" : "monowire_draw_alone", false));
            drawTicks = 8;
            retractTicks = 0;
            slashTicks = 0;
        } else if (!next && deployed) {
            play(clip(held ? "monowire_retract" : "monowire_retract_alone", false));
            retractTicks = 8;
            slashTicks = 0;
            drawTicks = 0;
            atRest = false;
            yielding = false;
        } else if (next && state.stroke() != stroke && state.action() == MonowireState.CROSS) {
            play(clip(side == HumanoidArm.LEFT ? "monowire_cross_far_alone" : "monowire_cross_alone", false));
            slashTicks = 10;
            atRest = false;
            yielding = false;
        } else if (next && state.stroke() != stroke && state.action() == MonowireState.LASH) {
            // The Lash ordinals 0, 1 and 2 select the suffixes a, b and c.
            String lash = "monowire_lash_" + "abc".charAt(MonowirePhysics.Lash.of(state.stroke()).ordinal());
            play(clip(held ? lash : lash + "_alone", false));
            slashTicks = 10;
            atRest = false;
            yielding = false;
        } else if (next && state.action() == MonowireState.CHARGE && action != MonowireState.CHARGE) {
            play(clip("monowire_charge_alone", false));
            atRest = false;
            yielding = false;
        } else if (next && drawTicks == 0 && ArmHardware.striking(player, side.getOpposite())
                && ArmHardware.strike(player, side.getOpposite()) != otherStrike && state.action() != MonowireState.LASH) {
            // The other arm started a strike: give way to it
            play(clip("monowire_yield_alone", false));
            // While yielding, the idle settle waits until the other arm has stopped striking and
            // the yield clip holds its last frame.
            yielding = true;
            atRest = false;
            slashTicks = 0;
        } else if (next && drawTicks == 0 && state.action() == MonowireState.IDLE && (nextHeld != held && !yielding && slashTicks == 0
                || !atRest && !yielding && slashTicks == 0 && (action != MonowireState.IDLE || isHoldingLastFrame())
                || yielding && !ArmHardware.striking(player, side.getOpposite()) && isHoldingLastFrame())) {
            // Settle into the idle loop once nothing else is playing
            held = nextHeld;
            // Idle is reached in one of three ways: the hand state changed while no strike or
            // yield runs; the arm is not at rest and the last action was not idle or its clip has
            // finished; or a yield has ended.
            play(idleLoop());
            atRest = true;
            yielding = false;
        }

        // Also stops a layer that was never deployed. Example: a retract sets 8, and the stop
        // happens eight updates later.
        if (!next && retractTicks == 0) {
            stop();
        }

        // Stored last, so the next tick compares against this tick's values.
        deployed = next;
        stroke = state.stroke();
        action = state.action();
        otherStrike = ArmHardware.strike(player, side.getOpposite());
    }

    private RawAnimation idleLoop() {
        // The held flag decides between the two-handed and the alone idle loop.
        return PlayerRawAnimationBuilder.begin().thenLoop(id(held ? "monowire_idle" : "monowire_idle_alone")).build();
    }

    /** A play-and-hold clip pauses on its last frame once it has finished. */
    private boolean isHoldingLastFrame() {
        return getAnimationState() == State.PAUSED;
    }

    /**
     * Play-and-hold pauses on the final frame, which isHoldingLastFrame detects.
     */
    private static RawAnimation clip(String once, boolean loop) {
        return loop ? PlayerRawAnimationBuilder.begin().thenLoop(id(once)).build()
                : PlayerRawAnimationBuilder.begin().thenPlayAndHold(id(once)).build();
    }

    private void play(RawAnimation clip) {
        // Blend from a running pose; start fresh from rest or when inactive
        if (!atRest && isActive()) {
            // A linear two-tick fade from the running pose into the new clip.
            replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(2, EasingType.LINEAR), clip, false);
        } else {
            triggerAnimation(clip);
        }
    }

    private static ResourceLocation id(String path) {
        // Every clip and layer id lives in the norlatix namespace.
        return ResourceLocation.fromNamespaceAndPath("norlatix", path);
    }
}
