// Stand-in for the host class net.minecraft.world.level.ExplosionDamageCalculator (not served by any registry).
package net.minecraft.world.level;

public class ExplosionDamageCalculator {
}
