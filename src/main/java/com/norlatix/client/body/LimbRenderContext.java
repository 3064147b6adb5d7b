/*
 * Maps a player's model parts to Rules that say whether each part is hidden, shortened, regrowing,
 * or cut out for an implant, and lets drawing code look those rules up by part instance. Opening a
 * LimbRenderContext snapshots the player's limb state and implant flags, fills the rules for the
 * model, and pushes the context onto a per-thread stack; close pops it. anatomy pushes simpler
 * rules built only from a LimbState onto a second per-thread stack, which ruleFor searches first.
 * addArmorModel extends the innermost entry of both stacks. Scopes must be closed in reverse order
 * on the thread that opened them.
 */
package com.norlatix.client.body;

import com.norlatix.body.BodyPart;
import com.norlatix.body.CyberLimbs;
import com.norlatix.body.LimbAttachments;
import com.norlatix.body.LimbRegrowth;
import com.norlatix.body.LimbState;
import com.norlatix.client.extendo.ExtendoClient;
import com.norlatix.client.mantis.MantisAnimation;
import com.norlatix.cyberware.ArmImplant;
import com.norlatix.cyberware.ArmImplants;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.ImplantDisplay;
import com.norlatix.extendo.ExtendoGrip;
import com.norlatix.launcher.ProjectileLauncher;
import com.norlatix.mantis.MantisImplant;
import com.norlatix.surgery.SurgerySeat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

/**
 * Per-thread stack of render rules for model parts, derived from a player's
 * limb state and implants, looked up while the parts are drawn.
 */
public final class LimbRenderContext implements AutoCloseable {
    /** Draws a model part's cubes and children under the given rule. */
    public interface Part {
        /**
         * Called with the part's own cubes and children plus the usual pose, buffer, light,
         * overlay and colour arguments, so the implementation can draw them under the rule's
         * restrictions.
         */
        void chrome$drawLimb(
                Rule rule, List<ModelPart.Cube> cubes,
                Collection<ModelPart> children,
                PoseStack pose, VertexConsumer consumer, int light,
                int overlay, int color);
    }

    /**
     * hidden drops the part. retainedLength is a length in model units: 9 for a missing hand or
     * foot, 6 for upper-arm armour, 0 when unused. stretch below 1 is a regrowth fraction. The
     * cutout flags mark which implant's geometry is cut, and leftWrist marks the side.
     */
    public record Rule(boolean hidden, float retainedLength,
            boolean wristCutout, boolean leftWrist, boolean launcherCutout,
            boolean mantisCutout, float stretch, boolean extendoCutout) {
        /**
         * The shorter constructors default stretch to 1, meaning full length, and extendoCutout to
         * false.
         */
        Rule(boolean hidden, float retainedLength, boolean wristCutout,
                boolean leftWrist, boolean launcherCutout,
                boolean mantisCutout, float stretch) {
            this(hidden, retainedLength, wristCutout, leftWrist,
                    launcherCutout, mantisCutout, stretch, false);
        }

        Rule(boolean hidden, float retainedLength, boolean wristCutout,
                boolean leftWrist, boolean launcherCutout,
                boolean mantisCutout) {
            this(hidden, retainedLength, wristCutout, leftWrist,
                    launcherCutout, mantisCutout, 1f, false);
        }
    }
    /**
     * Shared rules for the fixed cases; regrowth rules are built per call because their stretch
     * varies.
     */
    private static final Rule HIDDEN = new Rule(true, 0f, false, false, false, false);
    private static final Rule SHORTENED = new Rule(false, 9f, false, false, false, false);
    private static final Rule UPPER_ARM_ARMOR = new Rule(false, 6f, false, false, false, false);
    private static final Rule LAUNCHER_LEFT = new Rule(false, 0f, false, true, true, false);
    private static final Rule LAUNCHER_RIGHT = new Rule(false, 0f, false, false, true, false);
    private static final Rule MANTIS = new Rule(false, 0f, false, false, false, true);
    private static final Rule EXTENDO = new Rule(false, 0f, false, false, false, false, 1f, true);

    /**
     * Both stacks are thread-local, so each thread sees only its own scopes. push adds at the
     * head, so iteration visits the innermost scope first. Each deque is removed once it empties.
     */
    private static final ThreadLocal<Deque<LimbRenderContext>> SCOPES =
            ThreadLocal.withInitial(ArrayDeque::new);
    private static final ThreadLocal<Deque<Anatomy>> EXTERNAL =
            ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * Keyed by part identity, because the same ModelPart object is what the drawing code passes
     * back to ruleFor.
     */
    private final Map<ModelPart, Rule> rules = new IdentityHashMap<>();
    /**
     * When false, ruleFor stops at this context even if it has no rule for a part, so outer
     * contexts are not consulted.
     */
    private final boolean inherit;
    private final LimbState state;
    private final Player player;
    private final ArmImplant leftImplant;
    private final ArmImplant rightImplant;
    private final boolean leftReplaced;
    private final boolean rightReplaced;
    private final boolean leftLauncher;
    private final boolean rightLauncher;
    private final boolean leftMantis;
    private final boolean rightMantis;
    private final boolean mantisAnimating;
    private final boolean leftExtendo;
    private final boolean rightExtendo;
    private final boolean leftExtended;
    private final boolean rightExtended;
    private final CyberLimbs frames;
    private final boolean torsoRipped;

    private record Anatomy(LimbState state, Map<ModelPart, Rule> rules) {
    }
    public interface Scope extends AutoCloseable {
        @Override void close();
    }

    private LimbRenderContext(Player player, HumanoidModel<?> model,
            boolean inherit) {
        this.inherit = inherit;
        state = LimbAttachments.get(player);
        this.player = player;
        leftImplant = ArmImplants.get(player, HumanoidArm.LEFT);
        rightImplant = ArmImplants.get(player, HumanoidArm.RIGHT);
        // Gorilla-arm replacement only counts while that implant's display is not hidden for this
        // player.
        boolean shown = !ImplantDisplay.hidden(player, "gorilla_arms");
        leftReplaced = shown && leftImplant.replacesLimb();
        rightReplaced = shown && rightImplant.replacesLimb();
        leftLauncher = ProjectileLauncher.active(player, HumanoidArm.LEFT);
        rightLauncher = ProjectileLauncher.active(player, HumanoidArm.RIGHT);
        leftMantis = MantisImplant.hasHardware(player, HumanoidArm.LEFT);
        rightMantis = MantisImplant.hasHardware(player, HumanoidArm.RIGHT);
        mantisAnimating = player instanceof AbstractClientPlayer client
                && MantisAnimation.rendering(client);
        leftExtendo = ExtendoGrip.active(player, HumanoidArm.LEFT);
        rightExtendo = ExtendoGrip.active(player, HumanoidArm.RIGHT);
        // An arm counts as extended only when its grip is active and the client also reports it
        // opened.
        leftExtended = leftExtendo && ExtendoClient.opened(player, HumanoidArm.LEFT);
        rightExtended = rightExtendo && ExtendoClient.opened(player, HumanoidArm.RIGHT);
        frames = CyberLimbs.get(player);
        // The torso is hidden entirely while the player sits in a surgery seat that is ripped with
        // the body as its part.
        torsoRipped = player.getVehicle() instanceof SurgerySeat seat
                && seat.ripped() && seat.part() == BodyPart.BODY;
        // Rules are filled before the push, so the context becomes visible to ruleFor already
        // populated.
        addModel(model);
        SCOPES.get().push(this);
    }

    /**
     * The caller must close the returned context, for example with try-with-resources; a context
     * left open keeps its rules in later lookups on this thread.
     */
    public static LimbRenderContext open(Player player,
            HumanoidModel<?> model, boolean inherit) {
        return new LimbRenderContext(player, model, inherit);
    }

    /**
     * Later puts overwrite earlier ones for the same part, so order sets priority. Limb state
     * comes first, then gorilla-arm replacement, then mantis, then extendo. On player models the
     * arm rules go launcher, mantis, extendo, so extendo wins when an arm has several implants,
     * and chrome runs last over all of them.
     */
    public void addModel(HumanoidModel<?> model) {
        if (state.isMissing(BodyPart.HEAD)) {
            rules.put(model.head, HIDDEN); rules.put(model.hat, HIDDEN);
        }
        torso(model.body);
        add(model.leftArm, BodyPart.LEFT_ARM, BodyPart.LEFT_HAND);
        add(model.rightArm, BodyPart.RIGHT_ARM, BodyPart.RIGHT_HAND);
        // On non-player models Gorilla Arms keep an upper-arm piece 6 units long; every other
        // replacing implant hides the arm.
        Function<ArmImplant, Rule> implantedArm = implant ->
                !(model instanceof PlayerModel<?>)
                        && implant.item().is(CyberwareItems.GORILLA_ARMS)
                        ? UPPER_ARM_ARMOR : HIDDEN;
        if (leftReplaced) rules.put(model.leftArm, implantedArm.apply(leftImplant));
        if (rightReplaced) rules.put(model.rightArm, implantedArm.apply(rightImplant));
        // On non-player models the mantis and extendo cutouts apply only while animating or
        // extended; on the player model they apply whenever the hardware or grip is active.
        if (!(model instanceof PlayerModel<?>) && mantisAnimating) {
            if (leftMantis) rules.put(model.leftArm, MANTIS);
            if (rightMantis) rules.put(model.rightArm, MANTIS);
        }
        if (!(model instanceof PlayerModel<?>)) {
            if (leftExtended) rules.put(model.leftArm, EXTENDO);
            if (rightExtended) rules.put(model.rightArm, EXTENDO);
        }
        add(model.leftLeg, BodyPart.LEFT_LEG, BodyPart.LEFT_FOOT);
        add(model.rightLeg, BodyPart.RIGHT_LEG, BodyPart.RIGHT_FOOT);

        if (model instanceof PlayerModel<?> skin) {
            if (leftLauncher) {
                rules.put(skin.leftArm, LAUNCHER_LEFT);
                rules.put(skin.leftSleeve, LAUNCHER_LEFT);
            }
            if (rightLauncher) {
                rules.put(skin.rightArm, LAUNCHER_RIGHT);
                rules.put(skin.rightSleeve, LAUNCHER_RIGHT);
            }
            if (leftMantis) {
                rules.put(skin.leftArm, MANTIS);
                rules.put(skin.leftSleeve, MANTIS);
            }
            if (rightMantis) {
                rules.put(skin.rightArm, MANTIS);
                rules.put(skin.rightSleeve, MANTIS);
            }
            if (leftExtendo) {
                rules.put(skin.leftArm, EXTENDO);
                rules.put(skin.leftSleeve, EXTENDO);
            }
            if (rightExtendo) {
                rules.put(skin.rightArm, EXTENDO);
                rules.put(skin.rightSleeve, EXTENDO);
            }
            torso(skin.jacket);
            add(skin.leftSleeve, BodyPart.LEFT_ARM, BodyPart.LEFT_HAND);
            add(skin.rightSleeve, BodyPart.RIGHT_ARM, BodyPart.RIGHT_HAND);
            // Applied after add, so a replaced arm's sleeve is hidden even when add gave it a
            // regrowth or shortened rule.
            if (leftReplaced) rules.put(skin.leftSleeve, HIDDEN);
            if (rightReplaced) rules.put(skin.rightSleeve, HIDDEN);
            add(skin.leftPants, BodyPart.LEFT_LEG, BodyPart.LEFT_FOOT);
            add(skin.rightPants, BodyPart.RIGHT_LEG, BodyPart.RIGHT_FOOT);
            chrome(BodyPart.RIGHT_ARM, skin.rightArm, skin.rightSleeve);
            chrome(BodyPart.LEFT_ARM, skin.leftArm, skin.leftSleeve);
            chrome(BodyPart.RIGHT_LEG, skin.rightLeg, skin.rightPants);
            chrome(BodyPart.LEFT_LEG, skin.leftLeg, skin.leftPants);
            chrome(BodyPart.BODY, skin.body, skin.jacket);
        }
    }

    /**
     * Hides a limb part and its overlay layer when the limb has a cyber frame that is not skinned
     * and the limb is not missing. Otherwise the earlier rules stay in place.
     */
    private void chrome(BodyPart limb, ModelPart part, ModelPart layer) {
        if (frames.has(limb) && !frames.skinned(limb)
                && !state.isMissing(limb)) {
            rules.put(part, HIDDEN);
            rules.put(layer, HIDDEN);
        }
    }

    /**
     * For a missing torso, a regrowth length below 1 draws the torso stretched to that fraction;
     * at full length it is hidden.
     */
    private void torso(ModelPart part) {
        if (torsoRipped) rules.put(part, HIDDEN);
        else if (state.isMissing(BodyPart.BODY)) {
            float length = LimbRegrowth.length(player, BodyPart.BODY);
            rules.put(part, length < 1f
                    ? new Rule(false, 0f, false, false, false, false, length)
                    : HIDDEN);
        }
    }

    /**
     * Regrowth takes precedence: a length below 1, such as 0.4, gives a stretch-0.4 rule even if
     * the limb is marked missing. Otherwise a missing limb hides the part and a missing hand or
     * foot shortens it to 9 units. A whole limb adds nothing, so any earlier rule for the part
     * stays.
     */
    private void add(ModelPart modelPart, BodyPart limb, BodyPart end) {
        float growing = LimbRegrowth.length(player, limb);
        if (growing < 1f) {
            rules.put(modelPart, new Rule(false, 0f, false, false, false, false, growing));
        } else if (state.isMissing(limb)) {
            rules.put(modelPart, HIDDEN);
        } else if (state.isMissing(end)) {
            rules.put(modelPart, SHORTENED);
        }
    }

    /**
     * Anatomy scopes are searched first, innermost first, and the first hit wins. Render contexts
     * follow, innermost first; a context that has no rule for the part and inherit false ends the
     * search. Null means the part is drawn normally by the caller's own handling.
     */
    public static Rule ruleFor(ModelPart part) {
        for (Anatomy anatomy : EXTERNAL.get()) {
            Rule rule = anatomy.rules.get(part);
            if (rule != null) return rule;
        }
        for (LimbRenderContext scope : SCOPES.get()) {
            Rule rule = scope.rules.get(part);
            if (rule != null) return rule;
            if (!scope.inherit) return null;
        }
        return null;
    }

    /** Adds an extra model's parts to the innermost open anatomy and render scopes. */
    public static void addArmorModel(HumanoidModel<?> model) {
        // peek gives the innermost entry; with no scope open on this thread the model gets no
        // rules from that stack.
        if (!EXTERNAL.get().isEmpty()) anatomyModel(EXTERNAL.get().peek(), model);
        LimbRenderContext scope = SCOPES.get().peek();
        if (scope != null) scope.addModel(model);
    }

    /**
     * Pushes rules derived from the given limb state for the model's parts;
     * they are looked up before any render scope until the returned scope closes.
     */
    public static Scope anatomy(LimbState state, HumanoidModel<?> model) {
        Anatomy scope = new Anatomy(state, new IdentityHashMap<>());
        anatomyModel(scope, model);
        EXTERNAL.get().push(scope);
        // The returned scope pops whatever is on top, so nested anatomy scopes must close in
        // reverse order of opening.
        return () -> {
            EXTERNAL.get().pop();
            if (EXTERNAL.get().isEmpty()) EXTERNAL.remove();
        };
    }

    /**
     * Anatomy rules use only the limb state: there is no regrowth, implant or chrome handling, and
     * a missing torso is simply hidden.
     */
    private static void anatomyModel(Anatomy anatomy, HumanoidModel<?> model) {
        if (anatomy.state.isMissing(BodyPart.HEAD)) {
            anatomy.rules.put(model.head, HIDDEN); anatomy.rules.put(model.hat, HIDDEN);
        }
        if (anatomy.state.isMissing(BodyPart.BODY)) anatomy.rules.put(model.body, HIDDEN);
        anatomyLimb(anatomy, model.leftArm, BodyPart.LEFT_ARM, BodyPart.LEFT_HAND);
        anatomyLimb(anatomy, model.rightArm, BodyPart.RIGHT_ARM, BodyPart.RIGHT_HAND);
        anatomyLimb(anatomy, model.leftLeg, BodyPart.LEFT_LEG, BodyPart.LEFT_FOOT);
        anatomyLimb(anatomy, model.rightLeg, BodyPart.RIGHT_LEG, BodyPart.RIGHT_FOOT);
        if (model instanceof PlayerModel<?> skin) {
            if (anatomy.state.isMissing(BodyPart.BODY)) anatomy.rules.put(skin.jacket, HIDDEN);
            anatomyLimb(anatomy, skin.leftSleeve, BodyPart.LEFT_ARM, BodyPart.LEFT_HAND);
            anatomyLimb(anatomy, skin.rightSleeve, BodyPart.RIGHT_ARM, BodyPart.RIGHT_HAND);
            anatomyLimb(anatomy, skin.leftPants, BodyPart.LEFT_LEG, BodyPart.LEFT_FOOT);
            anatomyLimb(anatomy, skin.rightPants, BodyPart.RIGHT_LEG, BodyPart.RIGHT_FOOT);
        }
    }

    private static void anatomyLimb(Anatomy anatomy, ModelPart model, BodyPart part, BodyPart end) {
        if (anatomy.state.isMissing(part)) anatomy.rules.put(model, HIDDEN);
        else if (anatomy.state.isMissing(end)) anatomy.rules.put(model, SHORTENED);
    }

    /**
     * Pops the top context, so contexts must close in reverse order; removing the empty deque
     * clears the thread-local value.
     */
    @Override public void close() {
        SCOPES.get().pop();
        if (SCOPES.get().isEmpty()) SCOPES.remove();
    }
}
