/*
 * Adds server-side combat rules for time fields. Projectiles launched by an active Sandevistan
 * owner are tagged at launch. combo tells other damage code whether a hit came from such an owner
 * or projectile, or landed on a slowed target. Direct melee from a slowed mob against an active
 * owner is cancelled.
 */
package com.norlatix.sandevistan;

import com.norlatix.compat.SableCompatibility;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.joml.Vector3d;

@EventBusSubscriber(modid = "norlatix")
public final class SandevistanCombat {
	/**
	 * Persistent data key set on projectiles at launch, so the tag stays with the projectile after
	 * the field ends.
	 */
	public static final String SHOT = "norlatix_sandevistan_shot";

	public static boolean combo(DamageSource source) {
		if (source.getEntity() instanceof Player player && Sandevistan.isActive(player)) return true;
		return source.getDirectEntity() != null && source.getDirectEntity().getPersistentData().getBoolean(SHOT);
	}

	public static boolean combo(DamageSource source, LivingEntity target) {
		return combo(source) || slowed(target);
	}

	/**
	 * False on the client and for immune owners; otherwise true when the strongest field at the
	 * target's position slows it at all.
	 */
	public static boolean slowed(Entity target) {
		if (target.level().isClientSide() || SandevistanContraptions.entityImmune(target, Sandevistan::immuneOwner)) return false;
		TimeField field = Sandevistan.clockAt(target.level(), target.getX(), target.getZ());
		return field != null && field.slowdown() > 0;
	}

	@SubscribeEvent
	public static void launched(EntityJoinLevelEvent event) {
		if (!event.getLevel().isClientSide() && event.getEntity() instanceof Projectile projectile) {
			if (projectile.getOwner() instanceof Player player && Sandevistan.isActive(player)) projectile.getPersistentData().putBoolean(SHOT, true);
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void incoming(LivingIncomingDamageEvent event) {
		// Only direct melee counts: mob attack damage whose direct and causing entity are the same
		// mob, and not a mob reported immune.
		if (event.getEntity().level().isClientSide() || !(event.getEntity() instanceof Player player) || !Sandevistan.isActive(player)) return;
		DamageSource source = event.getSource();
		if (!source.is(DamageTypes.MOB_ATTACK) && !source.is(DamageTypes.MOB_ATTACK_NO_AGGRO)) return;
		if (!(source.getDirectEntity() instanceof Mob mob) || source.getEntity() != mob || SandevistanContraptions.entityImmune(mob, Sandevistan::immuneOwner)) return;
		// A mob on a Sable body uses that body's clock unless the body itself is immune; otherwise
		// the field at its world position decides. HIGHEST priority cancels the hit before other
		// listeners see it.
		SubLevel body = SableCompatibility.loaded() ? Sable.HELPER.getContaining(mob.level(), mob.position()) : null;
		if (body != null && SandevistanContraptions.immune(body)) return;
		Vector3d position = SandevistanContraptions.worldPosition(mob);
		TimeField field = body != null ? SandevistanContraptions.clock(body) : Sandevistan.clockAt(mob.level(), position.x, position.z);
		if (field != null && field.slowdown() > 0) event.setCanceled(true);
	}
}
