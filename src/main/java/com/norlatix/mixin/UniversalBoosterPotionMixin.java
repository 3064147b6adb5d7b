/*
 * Triggers the Universal Booster's health item when a splash potion or effect cloud heals a
 * player. Both applySplash and the cloud tick are wrapped to clear a per-instance set of players
 * before and after each run. Inside them, every instant effect application and every successful
 * addEffect is checked. A player hit by a healing effect triggers ImplantEffects.healthItem only
 * the first time they are added to the set, so a potion carrying several healing effects fires it
 * once per player per run.
 */
package com.norlatix.mixin;

import com.norlatix.cyberware.ImplantEffects;
import com.norlatix.cyberware.UniversalBooster;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/** When a splash potion or effect cloud applies a healing effect to a player, triggers the
 *  Universal Booster's health item at most once per player per splash or cloud tick. */
@Mixin({ThrownPotion.class, AreaEffectCloud.class})
public abstract class UniversalBoosterPotionMixin {
    // One set per potion or cloud instance, kept empty between runs by the clears below.
    @Unique private final Set<Player> chrome$boosted = new HashSet<>();

    @WrapMethod(method = "applySplash", require = 0)
    private void chrome$splash(Iterable<MobEffectInstance> effects, Entity hitEntity,
            Operation<Void> original) {
        // Clearing in finally as well means the set holds no players after the call, even if the
        // original throws.
        chrome$boosted.clear();
        try { original.call(effects, hitEntity); }
        finally { chrome$boosted.clear(); }
    }

    // The wrapped target with require = 0 means a target class lacking this method does not fail
    // the mixin.
    @WrapMethod(method = "tick", require = 0)
    private void chrome$cloudTick(Operation<Void> original) {
        chrome$boosted.clear();
        try { original.call(); }
        finally { chrome$boosted.clear(); }
    }

    @Unique
    private void chrome$health(LivingEntity target, MobEffect effect) {
        // Fires only for players on the server, only for effects UniversalBooster.healing accepts,
        // and only when the player was not already in the set this run.
        if (target instanceof Player player && !player.level().isClientSide()
                && UniversalBooster.healing(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect))
                && chrome$boosted.add(player)) ImplantEffects.healthItem(player);
    }

    // The instant effect is applied first, then the health trigger is checked. The require = 1
    // setting makes loading fail if this call site is found nowhere.
    @WrapOperation(method = {"applySplash", "tick"}, require = 1,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/effect/MobEffect;"
                    + "applyInstantenousEffect(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/LivingEntity;ID)V"))
    private void chrome$instant(MobEffect effect, Entity source, Entity owner,
            LivingEntity target, int amplifier, double scaledAmount, Operation<Void> original) {
        original.call(effect, source, owner, target, amplifier, scaledAmount);
        chrome$health(target, effect);
    }

    @WrapOperation(method = {"applySplash", "tick"}, require = 1,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;"
                    + "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z"))
    private boolean chrome$regeneration(LivingEntity target, MobEffectInstance instance,
            Entity source, Operation<Boolean> original) {
        boolean applied = original.call(target, instance, source);
        // Only an effect addEffect actually applied counts, so a rejected effect does not trigger
        // the health item.
        if (applied) chrome$health(target, instance.getEffect().value());
        return applied;
    }
}
