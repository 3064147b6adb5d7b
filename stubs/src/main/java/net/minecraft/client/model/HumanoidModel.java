// Stand-in for the host class net.minecraft.client.model.HumanoidModel (not served by any registry): head, body, arms and legs of a biped.
package net.minecraft.client.model;

import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head, hat, body, rightArm, leftArm, rightLeg, leftLeg;
    public ArmPose leftArmPose = ArmPose.EMPTY, rightArmPose = ArmPose.EMPTY;
    public boolean crouching;

    public HumanoidModel(ModelPart root) {
        head = root.getChild("head"); hat = root.getChild("hat"); body = root.getChild("body");
        rightArm = root.getChild("right_arm"); leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg"); leftLeg = root.getChild("left_leg");
    }
    protected List<ModelPart> parts() { return List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg); }
    public void setAllVisible(boolean visible) { for (ModelPart p : parts()) p.visible = visible; }

    /**
     * This stub has only two poses, while vanilla ArmPose also has BLOCK, BOW_AND_ARROW,
     * CROSSBOW_HOLD, SPYGLASS and others.
     */
    public enum ArmPose { EMPTY, ITEM }
}
