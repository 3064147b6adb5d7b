// Stand-in for the host class io.redspace.irons_artifice.client.gun.FirstPersonArmsModel (not served by any registry).
package io.redspace.irons_artifice.client.gun;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.resources.PlayerSkin;

public class FirstPersonArmsModel {
    public ModelPart leftArm, rightArm;

    public static FirstPersonArmsModel forSkin(PlayerSkin.Model model) { return new FirstPersonArmsModel(); }
}
