// Stand-in for the host class traben.entity_model_features.EMFAnimationApi (not served by any registry).
package traben.entity_model_features;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import traben.entity_model_features.models.animation.state.EMFEntityRenderState;
import traben.entity_model_features.models.parts.EMFModelPartRoot;

public class EMFAnimationApi {
    public static final List<Predicate<Entity>> VANILLA_MODEL_CONDITIONS = new ArrayList<>();
    public static final List<EMFAnimationHook> ANIMATION_HOOKS = new ArrayList<>();
    public static Object currentEntity;

    public static void registerVanillaModelCondition(Predicate<Entity> condition) { VANILLA_MODEL_CONDITIONS.add(condition); }
    /**
     * Only stores the hook, and this stub never calls it, whereas EMF runs registered hooks around
     * model animations.
     */
    public static void registerAnimationHook(EMFAnimationHook hook) { ANIMATION_HOOKS.add(hook); }
    public static Object getCurrentEntity() { return currentEntity; }

    public interface EMFAnimationHook {
        default boolean onAnimationStart(AnimationContext context, boolean wasForced) { return true; }
        default void onAnimationEnd(AnimationContext context, boolean wasForced) {}

        record AnimationContext(EMFModelPartRoot animatingModelRoot, EMFEntityRenderState activeState, Throwable error) {}
    }
}
