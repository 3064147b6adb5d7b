// Stand-in for the host class com.zigythebird.playeranim.accessors.IMutableModel (not served by any registry).
package com.zigythebird.playeranim.accessors;

import com.zigythebird.playeranim.animation.PlayerAnimManager;

public interface IMutableModel {
    void playerAnimLib$setAnimation(PlayerAnimManager manager);
}
