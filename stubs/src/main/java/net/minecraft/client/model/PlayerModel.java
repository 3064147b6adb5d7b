// Stand-in for the host class net.minecraft.client.model.PlayerModel (not served by any registry): the player biped with its outer layers.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve, rightSleeve, leftPants, rightPants, jacket;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        leftSleeve = root.getChild("left_sleeve"); rightSleeve = root.getChild("right_sleeve");
        leftPants = root.getChild("left_pants"); rightPants = root.getChild("right_pants"); jacket = root.getChild("jacket");
    }
    /**
     * Ignores deformation and slim here: the parts are only named and get no cubes, unlike the
     * game's mesh with its arm widths.
     */
    public static MeshDefinition createMesh(CubeDeformation deformation, boolean slim) {
        return new MeshDefinition(List.of("head", "hat", "body", "jacket", "right_arm", "left_arm", "right_sleeve", "left_sleeve",
                "right_leg", "left_leg", "right_pants", "left_pants"));
    }
    @Override protected List<ModelPart> parts() {
        List<ModelPart> all = new ArrayList<>(super.parts());
        all.addAll(List.of(leftSleeve, rightSleeve, leftPants, rightPants, jacket));
        return all;
    }
}
