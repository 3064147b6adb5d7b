/*
 * Mixin accessor that exposes two private maps of the player-animation library's
 * AnimationController, so other client code can read its registered bones and its currently active
 * bones by name.
 */
package com.norlatix.mixin.client;

import com.zigythebird.playeranimcore.animation.AnimationController;
import com.zigythebird.playeranimcore.bones.AdvancedPlayerAnimBone;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = AnimationController.class, remap = false)
public interface AnimationControllerAccessor {

    @Accessor("bones")
    Map<String, AdvancedPlayerAnimBone> chrome$registeredBones();

    @Accessor("activeBones")
    Map<String, PlayerAnimBone> chrome$activeBones();
}
