// Stand-in for the host class net.minecraft.world.damagesource.DamageType: message id and exhaustion.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
