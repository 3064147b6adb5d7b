// Stand-in for NeoForge net.neoforged.neoforge.common.damagesource.IReductionFunction: changes one kind of damage reduction.
package net.neoforged.neoforge.common.damagesource;

@FunctionalInterface
public interface IReductionFunction {
    float modify(DamageContainer container, float reduction);
}
