// Stand-in for the host class com.zigythebird.playeranim.accessors.IAnimatedPlayer (not served by any registry).
package com.zigythebird.playeranim.accessors;

import com.zigythebird.playeranim.animation.AnimationProcessor;
import com.zigythebird.playeranim.animation.PlayerAnimManager;

public interface IAnimatedPlayer {
    PlayerAnimManager playerAnimLib$getAnimManager();
    AnimationProcessor playerAnimLib$getAnimProcessor();
}
