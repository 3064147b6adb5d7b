/*
 * Ties rain and snow to local time dilation. Rain particles are dropped where time does not
 * advance. For each precipitation column in renderSnowAndRain, the tick counter, the partial tick
 * and the snow time are replaced with SandevistanClient's visual time at that column's centre, so
 * the weather in a slowed area animates slowly. The private helpers at the end decide per column
 * whether dilation applies and derive the replacement values.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.sandevistan.SandevistanClient;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(LevelRenderer.class)
public abstract class SandevistanWeatherMixin {
    /**
     * Returning false skips only this one addParticle call; the rest of tickRain still runs.
     */
    @WrapWithCondition(
            method = "tickRain",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/multiplayer/ClientLevel;addParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V"))
    private boolean chrome$rainParticles(
            ClientLevel level,
            ParticleOptions particle,
            double x,
            double y,
            double z,
            double velocityX,
            double velocityY,
            double velocityZ) {
        return SandevistanClient.shouldAdvanceAt(x, z);
    }

    /**
     * Ordinals 2 and 3 pick particular reads of the ticks field, and local ordinals 5 and 6 are
     * taken as the column's z and x. All of these depend on the layout of the target method. In a
     * dilated column the counter becomes the floor of the visual time, so 1203.7 gives 1203.
     */
    @ModifyExpressionValue(
            method = "renderSnowAndRain",
            at = {
                    @At(
                            value = "FIELD",
                            target = "Lnet/minecraft/client/renderer/LevelRenderer;ticks:I",
                            ordinal = 2),
                    @At(
                            value = "FIELD",
                            target = "Lnet/minecraft/client/renderer/LevelRenderer;ticks:I",
                            ordinal = 3)
            })
    private int chrome$columnTicks(
            int ticks,
            @Local(argsOnly = true) float partialTick,
            @Local(ordinal = 5) int z,
            @Local(ordinal = 6) int x) {
        return chrome$dilated(x, z) ? Mth.floor(chrome$time(x, z, partialTick)) : ticks;
    }

    /**
     * Replaces the fourth load of the partialTick parameter with the fractional part of the
     * column's visual time, which pairs with the floored counter above. For example, 1203.7 gives
     * roughly 0.7.
     */
    @ModifyVariable(
            method = "renderSnowAndRain",
            at = @At(value = "LOAD", ordinal = 3),
            argsOnly = true)
    private float chrome$rainFraction(
            float partialTick,
            @Local(ordinal = 5) int z,
            @Local(ordinal = 6) int x) {
        return chrome$fraction(x, z, partialTick);
    }

    /**
     * Same replacement as the rain fraction, applied at the fifth load of partialTick.
     */
    @ModifyVariable(
            method = "renderSnowAndRain",
            at = @At(value = "LOAD", ordinal = 4),
            argsOnly = true)
    private float chrome$snowFraction(
            float partialTick,
            @Local(ordinal = 5) int z,
            @Local(ordinal = 6) int x) {
        return chrome$fraction(x, z, partialTick);
    }

    /**
     * Local slot 18 is a float time value. In a dilated column it becomes the whole visual time as
     * a float, not floored, so snow moves smoothly.
     */
    @ModifyVariable(
            method = "renderSnowAndRain",
            at = @At("LOAD"),
            index = 18)
    private float chrome$snowTime(
            float time,
            @Local(argsOnly = true) float partialTick,
            @Local(ordinal = 5) int z,
            @Local(ordinal = 6) int x) {
        return chrome$dilated(x, z) ? (float) chrome$time(x, z, partialTick) : time;
    }

    /**
     * Checks hasTimeFields first so the per-position lookup is skipped when no fields exist.
     * Integer column coordinates are sampled at the block centre by adding 0.5.
     */
    @Unique
    private static boolean chrome$dilated(int x, int z) {
        return SandevistanClient.hasTimeFields()
                && SandevistanClient.isDilatedAt(x + 0.5, z + 0.5);
    }

    @Unique
    private static double chrome$time(int x, int z, float partialTick) {
        return SandevistanClient.visualTimeAt(x + 0.5, z + 0.5, partialTick);
    }

    /**
     * Returns the unmodified partialTick outside dilation. Otherwise it returns time minus its
     * floor, which always lands in [0, 1), including for negative times: -2.25 gives -2.25 - (-3)
     * = 0.75.
     */
    @Unique
    private static float chrome$fraction(int x, int z, float partialTick) {
        if (!chrome$dilated(x, z)) {
            return partialTick;
        }

        double time = chrome$time(x, z, partialTick);
        return (float) (time - Mth.floor(time));
    }
}
