// Stand-in for the host class net.minecraft.world.entity.ai.memory.MemoryModuleType: a key for brain memories.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.LivingEntity;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> ATTACK_TARGET = new MemoryModuleType<>();
}
