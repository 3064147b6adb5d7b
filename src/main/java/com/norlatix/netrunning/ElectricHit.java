/*
 * Enchantment effect that, on each hit, may apply the short-circuit quickhack on behalf of the
 * item's owner. Its one field, read from JSON as short_circuit_chance, scales with enchantment
 * level. Player owners roll against that chance and get the full hack on success. A failed roll,
 * or any owner that is not a player, only gets the landing particles and sounds.
 */
package com.norlatix.netrunning;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.item.enchantment.LevelBasedValue;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Enchantment hit effect: rolls the short-circuit chance, otherwise only shows the short-circuit effects. */
public record ElectricHit(LevelBasedValue chance) implements EnchantmentEntityEffect {
    /**
     * The field name here is the key data files must use; codec() returns this same instance.
     */
    public static final MapCodec<ElectricHit> CODEC = RecordCodecBuilder.mapCodec(inst ->
            inst.group(
                    LevelBasedValue.CODEC.fieldOf("short_circuit_chance").forGetter(ElectricHit::chance)
            ).apply(inst, ElectricHit::new)
    );

    public static final DeferredRegister<MapCodec<? extends EnchantmentEntityEffect>> TYPES =
            DeferredRegister.create(Registries.ENCHANTMENT_ENTITY_EFFECT_TYPE, "norlatix");

    static {
        // Registers CODEC as the effect type under the norlatix namespace as electric_hit.
        TYPES.register("electric_hit", () -> CODEC);
    }

    @Override
    public void apply(ServerLevel level, int enchantmentLevel, EnchantedItemInUse item, Entity target, Vec3 origin) {
        LivingEntity shooter = item.owner();
        if (shooter == null) return; // no owner: nobody to credit
        if (shooter instanceof Player player
                && player.getRandom().nextFloat() < chance.calculate(enchantmentLevel)) {
            Netrunning.apply(player, target, Quickhack.SHORT_CIRCUIT);
        } else {
            // The mechanical flag comes from the target's entity type tag and only changes the
            // particle mix.
            HackFx.landed(shooter, target, Quickhack.SHORT_CIRCUIT, target.getType().is(Netrunning.MECHANICAL));
        }
    }

    @Override
    public MapCodec<ElectricHit> codec() {
        return CODEC;
    }
}
