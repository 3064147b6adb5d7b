// Stand-in for the host interface net.minecraft.util.RandomSource: random numbers over java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() { return new Simple(new Random()); }
    static RandomSource create(long seed) { return new Simple(new Random(seed)); }

    Random random();
    default void setSeed(long seed) { random().setSeed(seed); }
    default int nextInt() { return random().nextInt(); }
    default int nextInt(int bound) { return random().nextInt(bound); }
    /**
     * Returns min when min >= max, unlike Minecraft, which throws IllegalArgumentException there.
     */
    default int nextInt(int min, int max) { return min >= max ? min : min + nextInt(max - min); }
    default int nextIntBetweenInclusive(int min, int max) { return min + nextInt(max - min + 1); }
    default long nextLong() { return random().nextLong(); }
    default boolean nextBoolean() { return random().nextBoolean(); }
    default float nextFloat() { return random().nextFloat(); }
    default double nextDouble() { return random().nextDouble(); }
    default double nextGaussian() { return random().nextGaussian(); }
    default double triangle(double mode, double deviation) { return mode + deviation * (nextDouble() - nextDouble()); }

    record Simple(Random random) implements RandomSource { }
}
