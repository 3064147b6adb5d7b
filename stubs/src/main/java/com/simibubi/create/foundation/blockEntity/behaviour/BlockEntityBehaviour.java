// Stand-in for the host class com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour (not served by any registry).
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

public abstract class BlockEntityBehaviour {
    public final SmartBlockEntity blockEntity;

    public BlockEntityBehaviour(SmartBlockEntity be) { blockEntity = be; }
}
