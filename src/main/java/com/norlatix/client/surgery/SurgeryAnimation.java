package com.norlatix.client.surgery;

import com.norlatix.body.BodyPart;
import com.norlatix.body.LimbAttachments;
import com.norlatix.surgery.SurgerySeat;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.animation.PlayerRawAnimationBuilder;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;
import com.zigythebird.playeranim.api.PlayerAnimationFactory;
import com.zigythebird.playeranimcore.animation.RawAnimation;
import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractFadeModifier;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonConfiguration;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;
import com.zigythebird.playeranimcore.easing.EasingType;
import com.zigythebird.playeranimcore.enums.PlayState;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Plays the surgery clips for a player riding a {@link SurgerySeat}, and adds an extra rotation that
 * carries the seated pose toward supine as the seat reclines.
 */
public final class SurgeryAnimation extends PlayerAnimationController {

    private static final ResourceLocation ID = id("surgery");

    /** Per-bone rotation, in degrees, that turns the seated pose into the supine one. */
    private static final Map<String, Vector3f> SIT_TO_SUPINE = Map.of(
        "body", new Vector3f(-72f, 0f, 0f),
        "head", new Vector3f(12f, 0f, 0f),
        "right_arm", new Vector3f(22f, 0f, 2f),
        "left_arm", new Vector3f(22f, 0f, -2f),
        "right_leg", new Vector3f(70f, 0f, 0f),
        "left_leg", new Vector3f(70f, 0f, 0f));

    /** Bones whose offset may go past the full recline when the backrest tips further. */
    private static final Set<String> TURNS_WITH_BACKREST = Set.of("body", "right_leg", "left_leg");

    public static final String IMPLANT = "surgery_implant";

    /** The clip last chosen for this player; empty when none. */
    private String clip = "";
    /**
     * tickCount never equals Integer.MIN_VALUE, so the first update always runs.
     */
    private int lastEntityTick = Integer.MIN_VALUE;

    private SurgeryAnimation(AbstractClientPlayer player) {
        // The state handler always continues; clip changes come only from updateState.
        super(player, (controller, state, setter) -> PlayState.CONTINUE);
        setFirstPersonMode(FirstPersonMode.NONE);
        setFirstPersonConfiguration(new FirstPersonConfiguration());
    }

    @Override
    public void registerBones() {
        super.registerBones();
        // Registers the extra implant bone so the clips can animate it.
        for (String bone : new String[] {IMPLANT}) {
            registerPlayerAnimBone(bone);
        }
    }

    public static void register() {
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(ID, 1100, SurgeryAnimation::new);
    }

    static SurgeryAnimation controller(AbstractClientPlayer player) {
        return PlayerAnimationAccess.getPlayerAnimationLayer(player, ID) instanceof SurgeryAnimation a ? a : null;
    }

    /** Refreshes the player's clip, at most once per entity tick. */
    public static void update(AbstractClientPlayer player) {
        SurgeryAnimation controller = controller(player);
        // A null controller means the player has no surgery layer.
        if (controller == null || controller.lastEntityTick == player.tickCount) {
            return;
        }
        controller.lastEntityTick = player.tickCount;
        controller.updateState();
    }

    private void updateState() {
        String next = "";
        if (!LimbAttachments.get(player).isMissing(BodyPart.BODY)
            && player.getVehicle() instanceof SurgerySeat seat) {
            next = clip(seat);
        }
        // The clip name is stored before the resource check, so a missing clip is not retried
        // every tick, only when the chosen name changes.
        if (next.equals(clip)) {
            return;
        }
        clip = next;

        if (next.isEmpty() || !PlayerAnimResources.hasAnimation(id(next))) {
            stop();
            return;
        }

        // Sitting is cyclic; every beat of the operation holds at its end.
        RawAnimation raw = next.equals("surgery_sit")
            ? PlayerRawAnimationBuilder.begin().thenLoop(id(next)).build()
            : PlayerRawAnimationBuilder.begin().thenPlayAndHold(id(next)).build();

        // A clip already playing fades into the next over a 3-length linear fade instead of
        // snapping.
        if (isActive()) {
            replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(3, EasingType.LINEAR), raw, false);
        } else {
            triggerAnimation(raw);
        }
    }

    @Override
    public PlayerAnimBone get3DTransform(PlayerAnimBone bone) {
        PlayerAnimBone posed = super.get3DTransform(bone);
        Vector3f shift = SIT_TO_SUPINE.get(posed.getName());

        // Only bones with a supine offset get one, and only while a clip plays in a surgery seat.
        if (shift == null || clip.isEmpty() || !(player.getVehicle() instanceof SurgerySeat seat)) {
            return posed;
        }

        // The body bone's animated pitch tells how much of the recline the clip itself already covers.
        float pitch = -super.get3DTransform(new PlayerAnimBone("body")).rotX * Mth.RAD_TO_DEG;
        // The fraction of the seat's target already covered by the clip. For example, a body pitch
        // of 36 with a target of 72 gives 0.5.
        float travelled = Mth.clamp(pitch / seat.target(), 0f, 1f);

        // The backrest's rest angle as a fraction of full supine. 1 means fully reclined.
        float reach = seat.rest(animationData.getPartialTick()) / SurgerySeat.SUPINE_DEGREES;
        // Only the body and legs may follow the backrest past the full recline.
        if (!TURNS_WITH_BACKREST.contains(posed.getName())) {
            // All other bones stop at the full offset.
            reach = Math.min(reach, 1f);
        }

        // With reach 1 and travelled 0.5, the body gets -72 × 0.5 = -36 degrees, converted here to
        // radians.
        float amount = reach * (1f - travelled) * Mth.DEG_TO_RAD;

        posed.rotX += shift.x * amount;
        posed.rotY += shift.y * amount;
        posed.rotZ += shift.z * amount;
        return posed;
    }

    /**
     * The clip that should be playing, named after the stage the seat has reached and the seat's kind.
     */
    static String clip(SurgerySeat seat) {
        String kind = seat.kind().name().toLowerCase(Locale.ROOT);
        // Standard seats always play the sitting clip, whatever their stage.
        if (seat.kind() == SurgerySeat.Kind.STANDARD) {
            return "surgery_sit";
        }
        return switch (seat.stage()) {
            case IDLE -> "surgery_sit";
            case RECLINE -> "surgery_recline_" + kind;
            // Working and presenting share one clip, chosen by whether the seat is removing.
            case WORK, PRESENT -> (seat.removing() ? "surgery_extract_" : "surgery_install_") + kind;
            case CLOSE -> "surgery_close_" + kind;
            case RAISE -> "surgery_raise_" + kind;
        };
    }

    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("norlatix", name);
    }
}
