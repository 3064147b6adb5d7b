/*
 * Raises critical hit damage multipliers according to the player's active implants. Callers wrap
 * an attack in a Scope obtained from hit, which records attacker, target and weapon in a
 * thread-local. Scopes nest, and each close restores the enclosing record. The lowest-priority
 * CriticalHitEvent handler reads that record to choose the weapon and adds the summed implant
 * bonus to the multiplier already on the event. weapon classifies a damage source the same way for
 * callers outside the event.
 */
package com.norlatix.cyberware;

import com.norlatix.config.ImplantSettings;
import com.norlatix.monowire.MonowireCombat;
import com.norlatix.sandevistan.Sandevistan;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;

@EventBusSubscriber(modid = "norlatix")
public final class ImplantCriticals {
	public enum Weapon { HAND, BLADE, FIST, OTHER }
	/**
	 * The record is held per thread, so a scope opened on one thread is not visible on another.
	 */
	private static final ThreadLocal<Hit> HIT = new ThreadLocal<>();

	private static final class Hit {
		final Player player; final Entity target; final Weapon weapon;
		Hit(Player p, Entity target, Weapon weapon) {
			this.player = p; this.target = target; this.weapon = weapon;
		}
	}

	public static final class Scope implements AutoCloseable {
		/**
		 * This field initializer runs before the constructor body sets the new hit, so it captures
		 * the enclosing record for close to restore. When there is no enclosing record, close
		 * removes the value so no stale hit remains.
		 */
		private final Hit previous = HIT.get();
		private Scope(Hit next) { HIT.set(next); }
		@Override public void close() {
			if (previous == null) HIT.remove(); else HIT.set(previous);
		}
	}

	public static Scope hit(Player p, Entity target, Weapon weapon) {
		return new Scope(new Hit(p, target, weapon));
	}

	/**
	 * A thrown trident counts as BLADE, and non-melee or monowire damage counts as OTHER. Other
	 * melee uses the open scope's weapon when the scope belongs to the same player, and otherwise
	 * HAND. Unlike critical, this does not compare targets.
	 */
	public static Weapon weapon(Player p, DamageSource source) {
		if (source.getDirectEntity() instanceof ThrownTrident) return Weapon.BLADE;
		if (!ImplantEffects.melee(source) || source.is(MonowireCombat.DAMAGE_TYPE))
			return Weapon.OTHER;
		Hit hit = HIT.get();
		if (hit != null && hit.player == p) return hit.weapon;
		return Weapon.HAND;
	}

	/**
	 * The bonus grows linearly up to max at farDistance and stays there beyond it, e.g. distance
	 * 15, max 0.30 and farDistance 30 give 0.15.
	 */
	public static double distanceBonus(double distance, double max, double farDistance) {
		return max * Math.clamp(distance / farDistance, 0D, 1D);
	}

	/**
	 * The bonuses add together. Stabber applies to BLADE, or to HAND only when the main hand holds
	 * a sword or a trident.
	 */
	public static float bonus(Player p, Entity target, Weapon weapon) {
		double bonus = Sandevistan.isActive(p)
				? ImplantSettings.stat("sandevistan", "critical_damage_bonus", 0.20D)
				: 0D;
		double distance = p.distanceTo(target);
		if (Implant.DEEP_FIELD_VISUAL_INTERFACE.active(p))
			bonus += distanceBonus(distance,
					ImplantSettings.stat("deep_field_visual_interface",
							"maximum_critical_bonus", 1D),
					ImplantSettings.stat("deep_field_visual_interface",
							"critical_bonus_distance", 100D));
		if (Implant.VISUAL_CORTEX_SUPPORT.active(p))
			bonus += distanceBonus(distance,
					ImplantSettings.stat("visual_cortex_support",
							"maximum_critical_bonus", 0.30D),
					ImplantSettings.stat("visual_cortex_support",
							"critical_bonus_distance", 30D));
		if (Implant.COCKATRICE.active(p) && KiroshiOptics.scanned(p))
			bonus += ImplantSettings.fstat("cockatrice", "critical_damage_bonus", 0.35F);
		if (Implant.STABBER.active(p)
				&& (weapon == Weapon.BLADE
						|| (weapon == Weapon.HAND && (p.getMainHandItem().is(ItemTags.SWORDS)
								|| p.getMainHandItem().is(Items.TRIDENT)))))
			bonus += ImplantSettings.stat("stabber", "critical_damage_bonus", 0.20D);
		return (float) bonus;
	}

	public static float multiplier(Player p, Entity target, Weapon weapon, float base) {
		return base + bonus(p, target, weapon);
	}

	/**
	 * LOWEST priority runs this after higher-priority handlers, so the bonus adds onto their final
	 * multiplier. Events that are not critical hits are left untouched, and the scope's weapon is
	 * used only when both the player and the target match.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void critical(CriticalHitEvent event) {
		if (!event.isCriticalHit()) return;
		Player p = event.getEntity();
		Hit hit = HIT.get();
		Weapon weapon = hit != null && hit.player == p && hit.target == event.getTarget()
				? hit.weapon
				: Weapon.HAND;
		event.setDamageMultiplier(multiplier(p, event.getTarget(), weapon,
				event.getDamageMultiplier()));
	}
}
