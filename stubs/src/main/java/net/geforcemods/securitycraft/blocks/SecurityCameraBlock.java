// Stand-in for the host class net.geforcemods.securitycraft.blocks.SecurityCameraBlock (not served by any registry).
package net.geforcemods.securitycraft.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class SecurityCameraBlock extends Block {
    public SecurityCameraBlock(Properties properties) { super(properties); }
    public void mountCamera(Level level, BlockPos pos, ServerPlayer player) {}
}
