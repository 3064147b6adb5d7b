// Stand-in for the host class com.zigythebird.playeranim.util.RenderUtil (not served by any registry).
package com.zigythebird.playeranim.util;

import com.zigythebird.playeranimcore.bones.PlayerAnimBone;
import net.minecraft.client.model.geom.ModelPart;

public class RenderUtil {
    public static void copyVanillaPart(ModelPart part, PlayerAnimBone bone) { bone.updatePosition(part.x, part.y, part.z); bone.updateRotation(part.xRot, part.yRot, part.zRot); }
}
