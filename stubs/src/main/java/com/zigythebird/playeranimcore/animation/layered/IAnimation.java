// Stand-in for the host class com.zigythebird.playeranimcore.animation.layered.IAnimation (not served by any registry).
package com.zigythebird.playeranimcore.animation.layered;

import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonConfiguration;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

public interface IAnimation {
    boolean isActive();
    PlayerAnimBone get3DTransform(PlayerAnimBone bone);
    default FirstPersonMode getFirstPersonMode() { return FirstPersonMode.NONE; }
    default FirstPersonConfiguration getFirstPersonConfiguration() { return new FirstPersonConfiguration(); }
}
