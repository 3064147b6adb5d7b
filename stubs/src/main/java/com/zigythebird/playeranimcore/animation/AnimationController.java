// Stand-in for the host class com.zigythebird.playeranimcore.animation.AnimationController (not served by any registry).
package com.zigythebird.playeranimcore.animation;

import com.zigythebird.playeranimcore.animation.layered.IAnimation;
import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractFadeModifier;
import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractModifier;
import com.zigythebird.playeranimcore.animation.layered.modifier.SpeedModifier;
import com.zigythebird.playeranimcore.bones.AdvancedPlayerAnimBone;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;
import com.zigythebird.playeranimcore.enums.PlayState;
import com.zigythebird.playeranimcore.enums.State;
import com.zigythebird.playeranimcore.math.Vec3f;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Records the triggered animation and its start tick but never plays it: process only stores the
 * data, so the state handler is never called and the tick never moves, while the library's
 * controller runs both.
 */
public class AnimationController implements IAnimation {
    protected final Map<String, AdvancedPlayerAnimBone> bones = new HashMap<>();
    protected final Map<String, PlayerAnimBone> activeBones = new HashMap<>();
    protected final List<AbstractModifier> modifiers = new ArrayList<>();
    protected final AnimationStateHandler stateHandler;
    protected AnimationData animationData = new AnimationData(0, 0);
    protected RawAnimation currentRawAnimation;
    protected Animation currentAnimation;
    protected State animationState = State.STOPPED;
    protected float animationTicks;

    public AnimationController(AnimationStateHandler stateHandler, Supplier<Object> molangRuntime) { this.stateHandler = stateHandler; registerBones(); }
    public void registerBones() {}
    public void registerPlayerAnimBone(String name) { bones.put(name, new AdvancedPlayerAnimBone(name)); }
    public Vec3f getBonePosition(String name) { return Vec3f.ZERO; }
    public void triggerAnimation(RawAnimation animation) { currentRawAnimation = animation; animationState = State.RUNNING; animationTicks = 0; }
    public void triggerAnimation(Animation animation, float startTick) { currentAnimation = animation; animationState = State.RUNNING; animationTicks = startTick; }
    /**
     * Drops the fade and the flag and switches at once, while the library blends through the given
     * fade.
     */
    public void replaceAnimationWithFade(AbstractFadeModifier fade, RawAnimation animation, boolean fadeFromNothing) { triggerAnimation(animation); }
    public void stop() { currentRawAnimation = null; currentAnimation = null; animationState = State.STOPPED; }
    public State getAnimationState() { return animationState; }
    public float getAnimationTicks() { return animationTicks; }
    public float getAnimationSpeed() { float speed = 1; for (AbstractModifier m : modifiers) if (m instanceof SpeedModifier s) speed *= s.speed; return speed; }
    public void process(AnimationData data) { animationData = data; }
    public void addModifierLast(AbstractModifier modifier) { modifiers.add(modifier); }
    public void removeAllModifiers() { modifiers.clear(); }
    @Override public boolean isActive() { return animationState != State.STOPPED; }
    @Override public PlayerAnimBone get3DTransform(PlayerAnimBone bone) { return bone; }
    public PlayerAnimBone get3DTransformRaw(PlayerAnimBone bone) { return bone; }

    @FunctionalInterface public interface AnimationStateHandler {
        PlayState handle(AnimationController controller, AnimationData data, Consumer<RawAnimation> setter);
    }
}
