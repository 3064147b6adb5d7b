// Stand-in for the host class net.geforcemods.securitycraft.blocks.reinforced.BaseIronTrapDoorBlock (not served by any registry).
package net.geforcemods.securitycraft.blocks.reinforced;

import net.minecraft.world.level.block.Block;

public class BaseIronTrapDoorBlock extends Block {
    public BaseIronTrapDoorBlock(Properties properties) { super(properties); }
}
