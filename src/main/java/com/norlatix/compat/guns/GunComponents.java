/*
 * Holds the deferred register for this mod's data component types under the "norlatix" namespace,
 * and registers the microgenerator charge type on it.
 */
package com.norlatix.compat.guns;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * This mod's data component types.
 */
public final class GunComponents {

    /**
     * Entries on this register become available only after the register has been attached to the
     * mod event bus and registration has run.
     */
    public static final DeferredRegister<DataComponentType<?>> TYPES = DeferredRegister.create(
            Registries.DATA_COMPONENT_TYPE,
            "norlatix"
    );

    /** A microgenerator's charge, from 0 to 5. */
    public static final Supplier<DataComponentType<Integer>> MICROGENERATOR = TYPES.register(
            "microgenerator_charge",
            () -> DataComponentType.<Integer>builder()
                    .persistent(Codec.intRange(0, 5))
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
                    .build()
    );
}
