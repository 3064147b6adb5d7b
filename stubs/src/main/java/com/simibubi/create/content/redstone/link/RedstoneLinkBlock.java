// Stand-in for the host class com.simibubi.create.content.redstone.link.RedstoneLinkBlock (not served by any registry).
package com.simibubi.create.content.redstone.link;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class RedstoneLinkBlock extends Block {
    public static final BooleanProperty RECEIVER = BooleanProperty.create("receiver");

    public RedstoneLinkBlock(Properties properties) { super(properties); }
}
