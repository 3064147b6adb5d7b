// Stand-in for the host class net.mehvahdjukaar.vista.common.view_finder.ViewFinderBlockEntity (not served by any registry).
package net.mehvahdjukaar.vista.common.view_finder;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ViewFinderBlockEntity extends BlockEntity {
    private UUID currentUser;

    public ViewFinderBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
    public UUID getCurrentUser() { return currentUser; }
    public void setCurrentUser(UUID user) { currentUser = user; }
}
