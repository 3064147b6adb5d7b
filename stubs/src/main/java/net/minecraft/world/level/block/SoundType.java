// Stand-in for the host class net.minecraft.world.level.block.SoundType (not served by any registry).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType NETHERITE_BLOCK = new SoundType();
}
