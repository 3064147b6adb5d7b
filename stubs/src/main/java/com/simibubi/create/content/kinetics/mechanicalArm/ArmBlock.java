// Stand-in for the host class com.simibubi.create.content.kinetics.mechanicalArm.ArmBlock (not served by any registry).
package com.simibubi.create.content.kinetics.mechanicalArm;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class ArmBlock {
    public static final BooleanProperty CEILING = BooleanProperty.create("ceiling");
}
