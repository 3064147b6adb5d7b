// Stand-in for the host class com.simibubi.create.content.redstone.diodes.ToggleLatchBlock (not served by any registry).
package com.simibubi.create.content.redstone.diodes;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class ToggleLatchBlock extends Block {
    public static final BooleanProperty POWERING = BooleanProperty.create("powering");

    public ToggleLatchBlock(Properties properties) { super(properties); }
}
