/*
 * Drives one player-animation layer per arm that poses the projectile launcher's mechanism bones,
 * and hands those bone poses to the renderer. The client tick calls update for each player, and
 * update runs updateState at most once per entity tick. updateState compares the launcher's deploy
 * flag, shot counter, volley count, charge cue and the other arm's strike with the values it kept
 * from the previous tick, then picks a clip. transform reads a bone from an afterimage's frozen
 * layer first, then from the live controller, then from the deploy preview pose. The right arm
 * reuses the left arm's clips through a mirror modifier.
 */
package com.norlatix.client.launcher;

import com.norlatix.client.cyberware.CyberwareRig;
import com.norlatix.client.cyberware.PreviewDeploy;
import com.norlatix.client.sandevistan.AfterimagePlayerEntity;
import com.norlatix.client.sandevistan.FrozenPlayerAnimation;
import com.norlatix.cyberware.ArmHardware;
import com.norlatix.launcher.ProjectileLauncher;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.animation.PlayerRawAnimationBuilder;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;
import com.zigythebird.playeranim.api.PlayerAnimationFactory;
import com.zigythebird.playeranimcore.animation.RawAnimation;
import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractFadeModifier;
import com.zigythebird.playeranimcore.animation.layered.modifier.MirrorModifier;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonConfiguration;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;
import com.zigythebird.playeranimcore.easing.EasingType;
import com.zigythebird.playeranimcore.enums.PlayState;

import java.util.function.Supplier;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.attachment.AttachmentType;

import org.joml.Vector3f;

public abstract class LauncherAnimation extends PlayerAnimationController {

    /** The launcher's mechanism bones, registered on every controller. */
    public static final String[] MECHANISM = {
            "launcher_frame",
            "launcher_panel_prox_front", "launcher_panel_prox_back",
            "launcher_panel_dist_front", "launcher_panel_dist_back",
            "launcher_under_prox", "launcher_under_dist",
            "launcher_under_dist_front", "launcher_under_dist_back",
            "launcher_hand", "launcher_carriage", "launcher_barrel", "launcher_view",
            "launcher_guide_palm",
            "launcher_link_front_front", "launcher_link_front_back",
            "launcher_link_rear_front", "launcher_link_rear_back",
            "launcher_muscle_front_a", "launcher_muscle_front_b",
            "launcher_muscle_back_a", "launcher_muscle_back_b",
            "launcher_guide_front_base", "launcher_guide_front_slide",
            "launcher_guide_front_tip", "launcher_guide_head_front",
            "launcher_guide_dist_front",
            "launcher_guide_back_base", "launcher_guide_back_slide",
            "launcher_guide_back_tip", "launcher_guide_head_back",
            "launcher_guide_dist_back"
    };

    /**
     * Layer ids that register() gives the factories and controller() looks up, one per arm.
     */
    private static final ResourceLocation LEFT_ID = id("projectile_launcher");
    private static final ResourceLocation RIGHT_ID = id("projectile_launcher_right");
    /**
     * Fixed by the subclass; it picks the shot key, the mirror and which arm counts as the other
     * one.
     */
    private final HumanoidArm side;
    /**
     * Deploy flag seen on the previous update; a change starts the deploy or retract clip.
     */
    private boolean deployed;

    /** Set while the yield clip plays for the other arm's strike. */
    private boolean yielding;
    /** Set while the looping aim clip plays. */
    private boolean atRest;
    /**
     * Previous tick's charge cue, so the charge clip starts only on the tick the cue first
     * appears.
     */
    private boolean charging;
    /**
     * Countdown while a deploy, retract, volley or fire clip plays; the aim loop waits for it to
     * reach zero.
     */
    private int transitionTicks;
    /**
     * Keeps the layer alive for 16 ticks after a retract starts, so the retract clip can finish
     * before stop().
     */
    private int retractTicks;
    /** Ticks after deploying during which this arm does not yield. */
    private int drawTicks;
    /**
     * Last seen value of the shot attachment; any change plays the fire clip.
     */
    private int shot;

    /** The other arm's strike count, so a new strike is yielded to again. */
    private int otherStrike;
    /**
     * Last seen volley count; any change plays the volley clip.
     */
    private int volley;
    /** How long the charge cue has been shown, so the charged loop takes over once it has held. */
    private int charged;
    /**
     * Ticks the volley clip gets before the aim loop may take over.
     */
    private static final int VOLLEY_TICKS = 20;
    /**
     * Starts at the minimum int so the first call is not taken for a repeat within the same tick.
     */
    private int lastEntityTick = Integer.MIN_VALUE;

    /**
     * Left arm's controller, built by the factory through Left::new; type() uses this class to
     * find an afterimage's frozen layer.
     */
    public static final class Left extends LauncherAnimation {
        Left(final AbstractClientPlayer p) { super(p, HumanoidArm.LEFT); }
    }

    /**
     * Right arm's controller; its constructor adds the mirror modifier.
     */
    public static final class Right extends LauncherAnimation {
        Right(final AbstractClientPlayer p) { super(p, HumanoidArm.RIGHT); }
    }

    /**
     * The state handler always returns CONTINUE, so clips start and stop only through play() and
     * stop(). In first person the third person model is drawn with both arms shown and both held
     * items hidden.
     */
    LauncherAnimation(final AbstractClientPlayer player, final HumanoidArm side) {
        super(player, (controller, state, setter) -> PlayState.CONTINUE);
        this.side = side;
        this.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
        this.setFirstPersonFollowsCamera(false);
        this.setFirstPersonConfiguration(new FirstPersonConfiguration()
                .setShowLeftArm(true).setShowRightArm(true)
                .setShowLeftItem(false).setShowRightItem(false));
        if (side == HumanoidArm.RIGHT) { // the clips are authored once, mirrored for the right
            final MirrorModifier mirror = new MirrorModifier();
            mirror.enabled = true;
            this.addModifierLast(mirror);
        }
    }

    /**
     * Adds every mechanism bone to the player bones so clips can drive them and transform can read
     * them back.
     */
    @Override
    public void registerBones() {
        super.registerBones();
        for (final String name : MECHANISM) registerPlayerAnimBone(name);
    }

    /**
     * Called from LauncherClient.register; each player's layers are then built by these factories.
     */
    public static void register() {
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(LEFT_ID, 1001, Left::new);
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(RIGHT_ID, 1004, Right::new);
    }

    /**
     * Yields null when the layer is absent or not a launcher controller; every caller checks for
     * that.
     */
    private static LauncherAnimation controller(final AbstractClientPlayer player, final HumanoidArm arm) {
        return PlayerAnimationAccess.getPlayerAnimationLayer(player, arm == HumanoidArm.LEFT ? LEFT_ID : RIGHT_ID) instanceof LauncherAnimation l ? l : null;
    }

    /** The controller class whose frozen layer an afterimage carries for this arm. */
    private static Class<?> type(final HumanoidArm arm) {
        return arm == HumanoidArm.LEFT ? Left.class : Right.class;
    }

    /** Advances each arm's state at most once per entity tick. */
    public static void update(final AbstractClientPlayer player) {
        for (final HumanoidArm side : HumanoidArm.values()) {
            final LauncherAnimation controller = controller(player, side);
            if (controller != null && controller.lastEntityTick != player.tickCount) {
                controller.lastEntityTick = player.tickCount;
                controller.updateState();
            }
        }
    }

    /**
     * True when either arm's launcher is showing.
     */
    public static boolean rendering(final AbstractClientPlayer player) {
        return rendering(player, HumanoidArm.LEFT) || rendering(player, HumanoidArm.RIGHT);
    }

    /**
     * An afterimage has no live controller, so only its frozen layer counts; a real player needs
     * an active controller.
     */
    public static boolean rendering(final AbstractClientPlayer player, final HumanoidArm side) {
        if (player instanceof AfterimagePlayerEntity) {
            return FrozenPlayerAnimation.layer(player, type(side)) != null;
        }
        final LauncherAnimation controller = controller(player, side);
        return controller != null && controller.isActive();
    }

    /** A mechanism bone's transform, from the frozen layer, the live controller or the deploy preview. */
    public static CyberwareRig.Transform transform(final AbstractClientPlayer player, final HumanoidArm side, final String bone) {
        final FrozenPlayerAnimation.Layer frozen = FrozenPlayerAnimation.layer(player, type(side));
        final LauncherAnimation controller = controller(player, side);
        if (frozen == null && (controller == null || !controller.isActive())) {
            // nothing is playing: fall back to the preview pose, which has no view bone
            final CyberwareRig.Transform preview = bone.equals("launcher_view") ? null :
                    PreviewDeploy.transform(player, "projectile_launch_system", side, bone);
            return preview != null ? preview : CyberwareRig.Transform.IDENTITY;
        }
        // A frozen layer takes precedence over the live clip. A keyframe Y of 8 becomes -0.5
        // blocks below.
        final PlayerAnimBone raw = frozen != null ? frozen.raw(new PlayerAnimBone(bone))
                : controller.get3DTransformRaw(new PlayerAnimBone(bone));
        // keyframe positions are in sixteenths of a block, with Y pointing the other way
        return new CyberwareRig.Transform(
                new Vector3f(raw.positionX / 16f, -raw.positionY / 16f, raw.positionZ / 16f),
                new Vector3f(raw.rotX, raw.rotY, raw.rotZ),
                new Vector3f(raw.scaleX, raw.scaleY, raw.scaleZ));
    }

    /** The view bone's transform, mirrored across X for the right arm. */
    public static CyberwareRig.Transform view(final AbstractClientPlayer player, final HumanoidArm side) {
        final CyberwareRig.Transform t = transform(player, side, "launcher_view");
        // Reflecting across X negates the X position and the Y and Z rotations; scale is
        // unchanged.
        return side == HumanoidArm.LEFT ? t : new CyberwareRig.Transform(
                new Vector3f(-t.position().x, t.position().y, t.position().z),
                new Vector3f(t.rotation().x, -t.rotation().y, -t.rotation().z),
                new Vector3f(t.scale()));
    }

    /** Picks the clip to play from the launcher's deploy, fire, volley and charge state. */
    private void updateState() {
        // Each countdown drops once per entity tick and stops at zero.
        if (transitionTicks > 0) transitionTicks--;
        if (retractTicks > 0) retractTicks--;
        if (drawTicks > 0) drawTicks--;
        final Supplier<AttachmentType<Integer>> shotKey = ProjectileLauncher.shotKey(side);
        // While the launcher cannot deploy, the shot and volley counters stay synced to the data,
        // so shots taken meanwhile are not replayed as fire or volley clips later.
        if (!ProjectileLauncher.canDeploy(player, side)) {
            this.stop();
            deployed = false;
            drawTicks = 0;
            retractTicks = 0;
            transitionTicks = 0;
            shot = player.getData(shotKey);
            volley = ProjectileLauncher.volleys(player, side);
            charging = false;
            return;
        }
        // nothing to play until the clips are loaded
        if (!PlayerAnimResources.hasAnimation(id("launcher_aim"))) return;
        final boolean next = ProjectileLauncher.deployed(player, side);
        final int nextShot = player.getData(shotKey);
        final boolean other = ArmHardware.striking(player, side.getOpposite());
        final boolean charge = ProjectileLauncher.chargeShown(player, side);
        final int nextVolley = ProjectileLauncher.volleys(player, side);
        // Counts consecutive ticks with the charge cue shown and resets to 0 once it goes.
        charged = charge ? charged + 1 : 0;
        // Only the first matching branch plays a clip: deploy change, volley, shot, charge start,
        // charged loop, yield, then aim.
        if (next != deployed) {
            play(hold(next ? "launcher_deploy" : "launcher_retract")); // settle on the final frame so nothing pops
            // A deploy also sets drawTicks to DEPLOY_TICKS, which keeps this arm from yielding
            // right after it is drawn.
            transitionTicks = 16;
            retractTicks = next ? 0 : 16;
            drawTicks = next ? ProjectileLauncher.DEPLOY_TICKS : 0;
            yielding = false;
            atRest = false;
        } else if (next && nextVolley != volley) {
            play(hold("launcher_volley"));
            transitionTicks = VOLLEY_TICKS;
            drawTicks = 0;
            yielding = false;
            atRest = false;
        } else if (next && nextShot != shot) {
            play(hold("launcher_fire"));
            transitionTicks = ProjectileLauncher.FIRE_TICKS;
            drawTicks = 0;
            yielding = false;
            atRest = false;
        } else if (charge && !charging) {
            play(hold("launcher_charge"));
            transitionTicks = 0;
            drawTicks = 0;
            yielding = false;
            atRest = false;
        } else if (charge && charged == ProjectileLauncher.CHARGE_TICKS) {
            play(PlayerRawAnimationBuilder.begin().thenLoop(id("launcher_charged")).build());
        } else if (next && !charge && drawTicks == 0 && other && !ProjectileLauncher.firing(player, side)
                && (!yielding || ArmHardware.strike(player, side.getOpposite()) != otherStrike)) {
            play(hold("launcher_yield"));
            transitionTicks = 0;
            yielding = true;
            atRest = false;
        } else if (next && !charge && transitionTicks == 0 && !other && !atRest) {
            play(PlayerRawAnimationBuilder.begin().thenLoop(id("launcher_aim")).build());
            yielding = false;
            atRest = true;
        }
        // retractTicks is 16 on the retract tick, so the layer stops 16 updates later.
        if (!next && retractTicks == 0) this.stop();
        deployed = next;
        shot = nextShot;
        volley = nextVolley;
        charging = charge;
        // Recorded every tick, so the strike comparison above sees only a change since the
        // previous tick.
        otherStrike = ArmHardware.strike(player, side.getOpposite());
    }

    /**
     * Clip ids and layer ids share the norlatix namespace.
     */
    private static ResourceLocation id(final String name) {
        return ResourceLocation.fromNamespaceAndPath("norlatix", name);
    }

    /** Holds the final frame instead of snapping back to the bind pose. */
    private static RawAnimation hold(final String name) {
        return PlayerRawAnimationBuilder.begin().thenPlayAndHold(id(name)).build();
    }

    /** Fades into the clip from a held pose; starts it directly when idle or looping the aim. */
    private void play(final RawAnimation clip) {
        if (this.isActive() && !atRest) replaceAnimationWithFade(
                AbstractFadeModifier.standardFadeIn(2, EasingType.LINEAR), clip, false);
        else this.triggerAnimation(clip);
    }
}
