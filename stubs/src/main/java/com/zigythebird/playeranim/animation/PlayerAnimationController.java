// Stand-in for the host class com.zigythebird.playeranim.animation.PlayerAnimationController (not served by any registry).
package com.zigythebird.playeranim.animation;

import com.zigythebird.playeranimcore.animation.AnimationController;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonConfiguration;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.molang.MolangLoader;
import net.minecraft.client.player.AbstractClientPlayer;

public class PlayerAnimationController extends AnimationController {
    protected final AbstractClientPlayer player;
    private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;
    private FirstPersonConfiguration firstPersonConfiguration = new FirstPersonConfiguration();
    private boolean firstPersonFollowsCamera = true;

    public PlayerAnimationController(AbstractClientPlayer player, AnimationStateHandler stateHandler) { super(stateHandler, MolangLoader::createNewEngine); this.player = player; }
    @Override public void registerBones() { for (String bone : new String[] {"body", "head", "torso", "right_arm", "left_arm", "right_leg", "left_leg", "right_item", "left_item"}) registerPlayerAnimBone(bone); }
    public void setFirstPersonMode(FirstPersonMode mode) { firstPersonMode = mode; }
    @Override public FirstPersonMode getFirstPersonMode() { return firstPersonMode; }
    public void setFirstPersonConfiguration(FirstPersonConfiguration configuration) { firstPersonConfiguration = configuration; }
    @Override public FirstPersonConfiguration getFirstPersonConfiguration() { return firstPersonConfiguration; }
    public void setFirstPersonFollowsCamera(boolean follows) { firstPersonFollowsCamera = follows; }
}
