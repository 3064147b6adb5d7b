/*
 * Declares resource keys for three damage types and builds sources from the attacker level's
 * registry. The attacker is passed as the source's entity. is() reports whether a source uses any
 * of the three types.
 */
package com.norlatix.cyberware;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

/** Norlatix's own damage types and the sources built from them. */
public final class TrueDamage {
    public static final ResourceKey<DamageType> TYPE = ResourceKey.create(
            Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("norlatix", "true_damage"));
    public static final ResourceKey<DamageType> SUICIDE = ResourceKey.create(
            Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("norlatix", "suicide"));
    public static final ResourceKey<DamageType> SYSTEM_COLLAPSE = ResourceKey.create(
            Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("norlatix", "system_collapse"));

    public static DamageSource source(Entity attacker) {
        // getHolderOrThrow throws when the type is not registered in that level's registry.
        return new DamageSource(attacker.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(TYPE), attacker);
    }

    public static DamageSource source(ResourceKey<DamageType> type, Entity attacker) {
        return new DamageSource(attacker.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(type), attacker);
    }

    public static boolean is(DamageSource source) {
        // Covers all three types.
        return source.is(TYPE) || source.is(SUICIDE) || source.is(SYSTEM_COLLAPSE);
    }
}
