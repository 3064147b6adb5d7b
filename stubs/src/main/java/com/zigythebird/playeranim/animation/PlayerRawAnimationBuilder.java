// Stand-in for the host class com.zigythebird.playeranim.animation.PlayerRawAnimationBuilder (not served by any registry).
package com.zigythebird.playeranim.animation;

import com.zigythebird.playeranimcore.animation.RawAnimation;
import net.minecraft.resources.ResourceLocation;

public class PlayerRawAnimationBuilder {
    private final RawAnimation animation = new RawAnimation();

    public static PlayerRawAnimationBuilder begin() { return new PlayerRawAnimationBuilder(); }
    public PlayerRawAnimationBuilder thenPlay(ResourceLocation id) { return then(id, "play_once"); }
    public PlayerRawAnimationBuilder thenLoop(ResourceLocation id) { return then(id, "loop"); }
    public PlayerRawAnimationBuilder thenPlayAndHold(ResourceLocation id) { return then(id, "hold_on_last_frame"); }
    public RawAnimation build() { return animation; }
    private PlayerRawAnimationBuilder then(ResourceLocation id, String loop) { animation.stages.add(new RawAnimation.Stage(id.toString(), loop)); return this; }
}
