package com.norlatix.mantis;

import com.norlatix.config.ImplantSettings;
import com.norlatix.cyberware.ArmHardware;
import com.norlatix.cyberware.ArmImplants;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.EnemyKills;
import com.norlatix.cyberware.ImplantCriticals;
import com.norlatix.cyberware.ImplantEffects;
import com.norlatix.cyberware.PlayerData;
import com.norlatix.humanity.Humanity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Mantis Blades: arm-mounted blades, deployed per arm. Deployed blades can
 * perform a single slash, or, with both arms deployed, a charged cross-slash
 * that either strikes a nearby target directly or first leaps toward one.
 * Hits use the blades' enchantments (damage, knockback, looting, sweeping).
 */
@EventBusSubscriber(modid = "norlatix")
public final class MantisImplant {
	/** Ticks after deploying before the blades can strike. */
	public static final int DEPLOY_TICKS = 16;
	/** Total slash duration: half a second. */
	public static final int SLASH_TICKS = 10;
	/** Tick within a slash at which the blade lands. */
	public static final int STRIKE_TICK = 2;
	/**
	 * Exposed for other classes; the tick logic here never reads it.
	 */
	public static final int ACTIVE_TICKS = 7;
	/** How many ticks early a slash press is buffered. */
	public static final int BUFFER_TICKS = 3;
	/**
	 * Single-slash damage (one blade), overridable through the "damage" setting.
	 */
	public static final float DAMAGE = 10.0f;
	/** Cross-slash damage (both blades). */
	public static final float CROSS_DAMAGE = 20.0f;
	/** Total cross-slash duration: 3/5 of a second. */
	public static final int CROSS_TICKS = 12;
	/** Tick within the cross-slash at which it lands. */
	public static final int CROSS_STRIKE_TICK = 2;
	/** Ticks of charge needed before a release fires the cross-slash. */
	public static final int CHARGE_TICKS = 6;
	/** Default cross-slash cooldown. */
	public static final int AXE_RECHARGE_TICKS = 20;
	/** Single-slash recharge in ticks. */
	public static final double SWORD_RECHARGE_TICKS = AXE_RECHARGE_TICKS * 0.625;
	/** Default single-slash cooldown, rounded up to whole ticks. */
	public static final int RECHARGE_TICKS = (int) Math.ceil(SWORD_RECHARGE_TICKS);
	/** Strike reach from the eyes, in blocks. */
	public static final double REACH = 3.5;
	/** Minimum dot product between look and target direction for a hit. */
	public static final double CONE = 0.35;
	/** How much each point of sweeping ratio widens the cone. */
	private static final double SWEEP_CONE = 0.6;

	/** Per-arm blade session. */
	private static final class Session extends ArmHardware.Session {
		/**
		 * True while the arm runs a cross-slash; cleared when its remaining ticks reach zero.
		 */
		boolean cross;
		/**
		 * Ticks until this arm may slash or cross again. It is paused while leaping.
		 */
		int cooldown;
		/**
		 * Set for a leap's duration. The tick loop then leaves remaining and cooldown alone, and
		 * leap() counts remaining down instead.
		 */
		boolean leaping;
		/**
		 * Leap destination. Null means an untargeted lunge along the look direction.
		 */
		LivingEntity target;

		Session(Player p) {
			super(p);
		}
	}

	/**
	 * Null when the arm has no running session, for example before deploy or after retract.
	 */
	private static Session session(Player p, HumanoidArm side) { return SESSIONS.get(p, side); }

	private static final ArmHardware.Sessions<Session> SESSIONS = new ArmHardware.Sessions<>();

	/** Some arm carries the blades. */
	public static boolean installed(Player p) { return ArmImplants.has(p, s -> s.is(CyberwareItems.MANTIS_BLADES)); }

	/** The arm carries the blades. */
	public static boolean installed(Player p, HumanoidArm arm) { return ArmImplants.has(p, arm, s -> s.is(CyberwareItems.MANTIS_BLADES)); }

	/** The arm has the blades fitted. */
	public static boolean hasHardware(Player p, HumanoidArm arm) { return ArmHardware.fitted(p, arm, CyberwareItems.MANTIS_BLADES); }

	/** The arm can deploy right now: blades fitted and the arm free. */
	public static boolean canDeploy(Player p, HumanoidArm arm) {
		return hasHardware(p, arm) && ArmHardware.free(p, arm);
	}

	/** The arm's blade state, from its per-side data attachment. */
	public static MantisState state(Player p, HumanoidArm arm) {
		// Any arm other than LEFT maps to the unsuffixed attachment, so the right arm owns
		// MANTIS_STATE.
		return p.getData(arm == HumanoidArm.LEFT
				? PlayerData.MANTIS_STATE_LEFT : PlayerData.MANTIS_STATE);
	}

	private static void setState(Player p, HumanoidArm arm, MantisState s) {
		p.setData(arm == HumanoidArm.LEFT
				? PlayerData.MANTIS_STATE_LEFT : PlayerData.MANTIS_STATE, s);
	}

	public static boolean deployed(Player p, HumanoidArm arm) {
		return installed(p, arm) && state(p, arm).deployed();
	}

	/** Some arm is deployed. */
	public static boolean deployed(Player p) {
		return deployed(p, HumanoidArm.RIGHT) || deployed(p, HumanoidArm.LEFT);
	}

	/** Installs held blades. */
	public static boolean installHeld(Player p) {
		return ArmHardware.installHeld(p, s -> s.is(CyberwareItems.MANTIS_BLADES), true);
	}

	/**
	 * Sets the arm's deployed blade action and bumps its action sequence so a
	 * new action can be told apart from a repeat (see {@link MantisState}).
	 * Actions: 0 idle, 1 slash, 2 charge, 3 cross-slash, 4 leap.
	 */
	private static void action(Player p, HumanoidArm arm, int a) {
		// The sequence always grows, even when the action repeats, so an identical action still
		// reads as new.
		setState(p, arm, new MantisState(true, a, state(p, arm).sequence() + 1));
	}

	/**
	 * Deploys the arm's blades. Returns true if they are deployed afterwards
	 * (including when they already were).
	 */
	public static boolean deploy(Player p, HumanoidArm arm) {
		if (p.level().isClientSide() || !installed(p, arm)) return false;
		// Checked before canDeploy so already-deployed blades report true even if the arm is no
		// longer free.
		if (state(p, arm).deployed()) return true;
		if (!canDeploy(p, arm)) return false;
		// A fresh session starts at age 0, so the blades cannot strike for DEPLOY_TICKS.
		SESSIONS.set(p, arm, new Session(p));
		action(p, arm, MantisState.IDLE);
		p.level().playSound(null, p.blockPosition(), SoundEvents.IRON_TRAPDOOR_OPEN,
				SoundSource.PLAYERS, 0.4f, 1.4f);
		return true;
	}

	/** Retracts both arms if any is deployed, otherwise deploys both. */
	public static void toggle(Player p) {
		if (p.level().isClientSide()) return;
		if (deployed(p)) retract(p);
		else {
			deploy(p, HumanoidArm.RIGHT);
			deploy(p, HumanoidArm.LEFT);
		}
	}

	/** Ends the arm's session and retracts its blades if deployed. */
	public static void retract(Player p, HumanoidArm arm) {
		if (p.level().isClientSide()) return;
		// Clears the player's buffered presses, which covers both arms, so a queued slash cannot
		// fire after retracting.
		SESSIONS.clearBuffers(p);
		SESSIONS.set(p, arm, null);
		if (state(p, arm).deployed()) {
			// The sequence is bumped here as well, so the retraction is told apart from the last
			// action.
			setState(p, arm, new MantisState(false, MantisState.IDLE,
					state(p, arm).sequence() + 1));
			p.level().playSound(null, p.blockPosition(), SoundEvents.IRON_TRAPDOOR_CLOSE,
					SoundSource.PLAYERS, 0.35f, 1.4f);
		}
	}

	/** Both arms. */
	public static void retract(Player p) {
		retract(p, HumanoidArm.RIGHT);
		retract(p, HumanoidArm.LEFT);
	}

	/**
	 * Starts a single slash with the arm, or buffers the press if the arm is
	 * ready within {@link #BUFFER_TICKS}. Returns whether the press was
	 * accepted or buffered.
	 */
	public static boolean slash(Player p, HumanoidArm arm) {
		if (p.level().isClientSide() || !deployed(p, arm) || !canDeploy(p, arm)) return false;
		Session s = session(p, arm);
		if (s == null || s.level != p.level() || s.age < DEPLOY_TICKS) return false;
		if (charging(p)) return false;
		// The press waits on the longest of: this arm's running slash, its cooldown, and the other
		// arm's blocking ticks.
		int wait = Math.max(s.remaining, Math.max(s.cooldown,
				ArmHardware.blocking(p, arm.getOpposite())));
		if (wait == 0) {
			begin(p, arm, s);
			return true;
		} else if (wait <= BUFFER_TICKS) {
			SESSIONS.queue(p, s, BUFFER_TICKS);
			return true;
		}
		return false;
	}

	/**
	 * Ticks the session keeps the other arm from acting: a leap also covers
	 * the cross-slash that follows it, a single slash releases early.
	 */
	private static int blocking(Session s) {
		if (s == null) return 0;
		// A leap holds the other arm for its remaining ticks plus the whole cross-slash that
		// follows it.
		if (s.leaping) return s.remaining + CROSS_TICKS;
		else if (s.cross) return s.remaining;
		else return Math.max(0, s.remaining - BUFFER_TICKS);
	}

	/** Ticks this arm's session keeps the other arm from acting. */
	public static int blockingTicks(Player p, HumanoidArm arm) { return blocking(session(p, arm)); }

	/** Cuts short a running single slash; cross-slashes and leaps go on. */
	public static void interrupt(Player p, HumanoidArm arm) {
		Session s = session(p, arm);
		if (s == null || s.remaining <= 0 || s.cross) return;
		// Leaps are not cut, because the cross-slash must follow them.
		if (s.leaping) return;
		s.remaining = 0;
		action(p, arm, MantisState.IDLE);
	}

	/** Both arms are deployed, free and ready to strike. */
	public static boolean canCross(Player p) {
		for (HumanoidArm side : HumanoidArm.values()) {
			Session s = session(p, side);
			// Both sessions must exist on the player's current level and be past the deploy delay.
			if (deployed(p, side) == false || canDeploy(p, side) == false
					|| s == null || s.level != p.level() || s.age < DEPLOY_TICKS) return false;
		} return true;
	}

	public static int cooldown(Player p, HumanoidArm arm) {
		Session s = session(p, arm);
		return s == null ? 0 : s.cooldown;
	}

	/** The longer of the two blade cooldowns. */
	public static int cooldown(Player p) { return Math.max(cooldown(p, HumanoidArm.LEFT), cooldown(p, HumanoidArm.RIGHT)); }

	/** Shortens both blade cooldowns by the given ticks. */
	public static void reduceCooldown(Player p, int ticks) {
		for (HumanoidArm side : HumanoidArm.values()) {
			Session s = session(p, side);
			// Negative input is treated as zero, so this can never add cooldown.
			if (s != null) s.cooldown = Math.max(0, s.cooldown - Math.max(0, ticks));
		}
	}

	public static boolean charging(Player p) { return SESSIONS.charging(p); }

	/**
	 * Begins charging the cross-slash. Needs both arms ready and no slash
	 * running on either.
	 */
	public static boolean charge(Player p) {
		if (p.level().isClientSide() || canCross(p) == false || charging(p)) return false;

		// canCross has just guaranteed both sessions exist. A running slash on either arm refuses
		// the charge.
		for (HumanoidArm side : HumanoidArm.values()) if (session(p, side).remaining > 0) return false;
		for (HumanoidArm side : HumanoidArm.values()) {
			Session s = session(p,side);
			// charge is a tick counter. 0 starts counting, and -1 means not charging (cancel and
			// tick test for >= 0).
			s.charge = 0;
			s.buffer = 0;
			action(p, side, MantisState.CHARGE);
		}
		return true;
	}
	/**
	 * Releases a held charge. A full charge with both cooldowns clear fires:
	 * a target within reach gets the cross-slash directly, otherwise the
	 * player leaps (once until landing) toward the looked-at target or
	 * forward. Anything else cancels the charge.
	 */
	public static boolean release(Player p) {
		if (p.level().isClientSide() == false && charging(p)) {
			boolean full = canCross(p);
			// Only the right arm's count is read, because charge() starts both arms on the same
			// tick.
			if (full) full = session(p, HumanoidArm.RIGHT).charge >= CHARGE_TICKS;
			for (HumanoidArm side : HumanoidArm.values()) full &= session(p, side) != null
					&& session(p, side).cooldown == 0;

			if (full == false) {
				cancel(p);
				return false;
			} else {
				int recharge = ImplantEffects.meleeInterval(p, ImplantSettings.ticks("mantis_blades", "cross_cooldown_seconds", AXE_RECHARGE_TICKS));
				LivingEntity target = leapTarget(p);
				// "Close" means within strike reach of the target's centre, plus half its width.
				boolean close = target != null && (p.getEyePosition().distanceTo(target.getBoundingBox().getCenter())
						<= REACH + target.getBbWidth() / 2.0f);
				// Only one leap is allowed until the player lands. A second release in the air, or
				// a release with no target, does the cross-slash in place.
				boolean leap = close == false && LEAPT.contains(p) == false;
				for (HumanoidArm side : HumanoidArm.values()) {
					Session s = session(p, side);
					// Both arms leave the charging state and take the shared cross cooldown.
					s.charge = -1;
					s.cooldown = recharge;
					s.buffer = 0;
					if (leap) {
						s.leaping = true;
						s.target = target;
						s.remaining = leapTicks(target != null);
						action(p, side, MantisState.LEAP);
					}
					else cross(p, side, s);
				} if (leap) {
					LEAPT.add(p);
					p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
							SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1.0f, 0.7f);
				} return true;
			}
		} return false;
	}

	/** Starts the cross-slash on one arm. */
	private static void cross(Player p, HumanoidArm side, Session s) {
		s.leaping = false;
		s.target = null;
		s.cross = true;
		s.remaining = CROSS_TICKS;
		action(p, side, MantisState.CROSS);
	}

	public static void cancel(Player p) {
		if (p.level().isClientSide()) return;
		for (HumanoidArm side : HumanoidArm.values()) {
			Session s = session(p, side);
			if (s != null && s.charge >= 0) {
				s.charge = -1;
				action(p, side, MantisState.IDLE);
			}
		}
	}

	/** Default range in which a leap seeks a target. */
	public static final double LEAP_RANGE = 12.0;
	/** Leap speed in blocks per tick. */
	public static final double LEAP_SPEED = 1.25;
	/** Default distance of an untargeted leap. */
	public static final double LUNGE_DISTANCE = 6.25;
	/** Minimum length of a targeted leap in ticks. */
	public static final int LEAP_TICKS = 14;

	/** The hostile living entity the player looks at within leap range, if any. */
	private static LivingEntity leapTarget(Player p) {
		double range = ImplantSettings.stat("mantis_blades", "leap_range", LEAP_RANGE);
		Vec3 eye = p.getEyePosition();
		Vec3 look = p.getLookAngle();
		Vec3 end = eye.add(look.scale(range));
		BlockHitResult block = p.level().clip(new ClipContext(eye, end,
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
		if (block.getType() != HitResult.Type.MISS) end = block.getLocation();
		EntityHitResult hit = ProjectileUtil.getEntityHitResult(p, eye, end,
				p.getBoundingBox().expandTowards(look.scale(range)).inflate(1.0),
				e -> e instanceof LivingEntity l && l.isAlive() && EnemyKills.hostile(p, e), range * range);
		return hit != null && hit.getEntity() instanceof LivingEntity target ? target : null;
	}

	/** One leap's length in ticks, targeted or not. */
	private static int leapTicks(boolean targeted) {
		if (targeted) {
			// Targeted leaps cover the leap range: ceil(12 / 1.25) + 2 = 12, raised to the minimum
			// of 14.
			return Math.max(LEAP_TICKS, (int) Math.ceil(ImplantSettings.stat("mantis_blades", "leap_range", LEAP_RANGE) / LEAP_SPEED) + 2);}
		else {
			double distance = ImplantSettings.stat("mantis_blades", "lunge_distance", LUNGE_DISTANCE);
			// Untargeted leaps cover the lunge: round(6.25 / 1.25) + 1 = 6 ticks, never fewer than
			// 2.
			return Math.max(2, (int) Math.round(distance / LEAP_SPEED) + 1);
		}
	}

	/** Players who have leapt and not yet touched the ground. */
	private static final Set<Player> LEAPT = Collections.newSetFromMap(new WeakHashMap<>());

	/**
	 * One leap tick: pushes the player toward the target (or forward) until
	 * it is reached, the leap runs out or a wall stops it; then both arms go
	 * into the cross-slash.
	 */
	private static void leap(Player p) {
		// The right arm's session drives the leap for both arms.
		Session s = session(p, HumanoidArm.RIGHT);
		LivingEntity target = s.target;
		int length = leapTicks(target != null);
		Vec3 to = target != null ? target.getBoundingBox().getCenter()
				.subtract(p.getEyePosition()) : p.getLookAngle();
		// The leap stops short, at 0.7 of the reach, so the cross-slash that follows still lands.
		// A dead target, or one on another level, also ends it.
		boolean arrived = target != null && (to.length() <= REACH * 0.7
				+ target.getBbWidth() / 2.0f || target.isAlive() == false
				|| target.level() != p.level());
		// Wall contact is ignored until remaining falls below length - 2, so the take-off ticks
		// are not cut short.
		boolean collide = s.remaining < length - 2 && p.horizontalCollision;
		// The leap ends with remaining at 1, never at 0, and the cross-slash then sets
		// CROSS_TICKS.
		if (arrived == false && s.remaining > 1 && collide == false) {
			Vec3 velocity = target != null ? target.position().add(0, target.getBbHeight() * 0.4, 0)
					.subtract(p.position()) : to;
			velocity = velocity.normalize().scale(LEAP_SPEED);
			// The first three ticks (remaining of length, length-1 and length-2) get an extra 0.25
			// upward, to clear the ground.
			if (s.remaining > length - 3) velocity = velocity.add(0, 0.25, 0);

			p.setDeltaMovement(velocity);
			// Makes the server send the new velocity to the client.
			p.hurtMarked = true;
			// Reset each tick so the leap never builds up fall damage.
			p.fallDistance = 0;
			for (HumanoidArm side : HumanoidArm.values()) {
				Session arm = session(p, side);
				if (arm != null) arm.remaining--;
			}
			if (p.level() instanceof ServerLevel level) {
				level.sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + 0.2, p.getZ(),
						1, 0.1, 0.0, 0.1, 0.0);
			}
		} else {
			p.fallDistance = 0;
			for (HumanoidArm side : HumanoidArm.values()) {
				Session arm = session(p, side);
				if (arm != null) cross(p, side, arm);
			}
		}
	}

	/**
	 * Starts the arm's single slash.
	 */
	private static void begin(Player p, HumanoidArm arm, Session s) {
		ArmHardware.interrupt(p, arm.getOpposite());
		s.remaining = SLASH_TICKS;
		s.cooldown = ImplantEffects.meleeInterval(p, ImplantSettings.cooldown("mantis_blades", RECHARGE_TICKS));
		s.buffer = 0;
		action(p, arm, MantisState.SLASH);
	}

	@SubscribeEvent
	public static void tick(PlayerTickEvent.Post event) {
		Player p = event.getEntity();
		if (p.level().isClientSide()) return;

		// A charge ends as soon as either arm stops being ready.
		if (charging(p) && canCross(p) == false) cancel(p);

		Session right = session(p, HumanoidArm.RIGHT);
		if (right != null && right.leaping) {
			// Losing readiness mid-leap aborts the leap on both arms without a cross-slash.
			if (canCross(p)) leap(p);
			else {
				for (HumanoidArm side : HumanoidArm.values()) {
					Session s = session(p, side);
					if (s != null) {
						s.leaping = false;
						s.target = null;
						s.remaining = 0;
						if (state(p, side).deployed()) action(p, side, MantisState.IDLE);
					}
				}
			}
		} else if (p.onGround()) LEAPT.remove(p);

		for (HumanoidArm side : HumanoidArm.values()) {
			Session s = session(p, side);
			if (s == null) {
				// A deployed state with no session, such as after the session map loses it, is
				// retracted to match.
				if (state(p, side).deployed()) retract(p, side);
				continue;
			} else if (canDeploy(p, side) == false || s.level != p.level()) {
				retract(p, side);
				continue;
			} else if (state(p, side).deployed() == false) {
				retract(p, side);
				continue;
			}

			s.age++;
			// Cooldown does not run while leaping, so it effectively starts once the cross-slash
			// begins.
			if (s.cooldown > 0 && s.leaping == false) s.cooldown--;
			if (s.charge >= 0) s.charge++;
			if (s.remaining > 0 && s.leaping == false) {
				s.remaining--;
				if (s.cross) {
					// the right arm deals the cross-slash for both blades
					if (side == HumanoidArm.RIGHT && CROSS_TICKS - s.remaining == CROSS_STRIKE_TICK) {
						strike(p, side, true);
					}
				} else {
					// The strike lands at remaining 8 of 10.
					if (SLASH_TICKS - s.remaining == STRIKE_TICK) {
						strike(p, side, false);
					}
				}
				if (s.remaining == 0) {
					// The flag is cleared here so blocking() treats the next action by its own
					// kind.
					s.cross = false;
					action(p, side, MantisState.IDLE);
				}
			}
		}

		for (HumanoidArm side : HumanoidArm.values()) {
			Session s = session(p, side);
			if (s != null && s.buffer > 0 && s.remaining == 0 && s.cooldown == 0 && s.age >= DEPLOY_TICKS
					&& ArmHardware.blocking(p, side.getOpposite()) == 0) {
				begin(p, side, s);
				// At most one buffered press fires per tick. begin() interrupts the other arm
				// anyway.
				break;
			}
		} SESSIONS.tickBuffers(p);
	}

	/**
	 * Deals a slash (one blade) or cross-slash (both blades) to every hostile
	 * within reach in the cone ahead. Sweeping enchantments widen the cone;
	 * the blade with the highest looting is used as the weapon.
	 */
	static void strike(Player p, HumanoidArm arm, boolean cross) {
		// The cast relies on being called server-side, as the tick is.
		ServerLevel level = (ServerLevel) p.level();
		ItemStack[] blades = cross ? new ItemStack[] { ArmImplants.get(p, HumanoidArm.RIGHT).item(),
				ArmImplants.get(p, HumanoidArm.LEFT).item() } : new ItemStack[] { ArmImplants.get(p, arm).item() };
		Holder.Reference<Enchantment> looting = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
				.getHolderOrThrow(Enchantments.LOOTING);
		// On equal looting the first blade stays, and the right blade is first in a cross-slash.
		ItemStack weapon = blades[0];
		double sweep = 0;
		for (ItemStack blade : blades) {
			if (EnchantmentHelper.getItemEnchantmentLevel(looting, blade)
					> EnchantmentHelper.getItemEnchantmentLevel(looting, weapon)) weapon = blade;

			// This is an array because the lambda can only capture an effectively final variable.
			final double[] ratio = { 0 };
			EnchantmentHelper.forEachModifier(blade, EquipmentSlot.MAINHAND, (attribute, modifier) -> {
				if (attribute.is(Attributes.SWEEPING_DAMAGE_RATIO)
						&& modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
					ratio[0] += modifier.amount();
				}
			});
			// The widest blade's sweep counts; the two blades are not summed.
			sweep = Math.max(sweep, ratio[0]);
		}
		// A lower threshold widens the cone. For example, a ratio of 0.5 gives 0.35 - 0.3 = 0.05.
		double cone = CONE - sweep * SWEEP_CONE;

		Vec3 eye = p.getEyePosition();
		Vec3 look = p.getLookAngle();
		boolean hit = false;
		boolean crit = false;
		// These conditions match the usual falling-critical requirements.
		boolean falling = p.fallDistance > 0.0F && p.onGround() == false && p.onClimbable() == false
				&& p.isInWater() == false && p.isPassenger() == false && p.isSprinting() == false
				&& p.hasEffect(MobEffects.BLINDNESS) == false;
		for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(REACH),
				e1 -> e1.isAlive() && EnemyKills.hostile(p, e1))) {
			Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
			if (to.length() > REACH + e.getBbWidth() / 2.0F || to.normalize().dot(look) < cone || p.hasLineOfSight(e) == false) continue;

			DamageSource source = p.damageSources().playerAttack(p);
			boolean shielded = cross && e instanceof Player target && target.isBlocking() && target.isDamageSourceBlocked(source);
			// Cleared so back-to-back blade hits are not swallowed by hurt immunity.
			e.invulnerableTime = 0;
			float damage = ArmHardware.strikeDamage(p, cross ? ImplantSettings.fstat("mantis_blades", "cross_damage", CROSS_DAMAGE) : ImplantSettings.fstat("mantis_blades", "damage", DAMAGE));
			float bonus = 0.0f;
			float knockback = cross ? 0.8F : 0.4F;
			for (ItemStack blade : blades) {
				// Each blade's enchantment bonus adds up. A cross-slash can stack both.
				bonus += EnchantmentHelper.modifyDamage(level, blade, e, source, damage) - damage;
				// Each blade adds half its knockback enchantment.
				knockback += EnchantmentHelper.modifyKnockback(level, blade, e, source, 0.0F) * 0.5F;
			}
			boolean landed = false;
			try (ImplantCriticals.Scope scope = ImplantCriticals.hit(p, e, ImplantCriticals.Weapon.BLADE)) {
				CriticalHitEvent critical = CommonHooks.fireCriticalHit(p, e, falling, 1.5f);
				if (critical.isCriticalHit()) damage *= critical.getDamageMultiplier();
				float total = damage + bonus;
				// The hit is dealt with the chosen weapon in place, so its looting applies to the
				// kill.
				if (ArmHardware.withWeapon(p, weapon, () -> e.hurt(source, total))) {
					e.knockback(knockback, -look.x, -look.z);
					hit = true;
					landed = true;
					Humanity.armHit(p);
					if (critical.isCriticalHit()) {
						p.crit(e);
						crit = true;
					}
				}
				// a cross-slash breaks a blocking player's shield
				if (shielded) {
					((Player) e).disableShield();
					// A broken shield counts as a hit, so hunger exhaustion is still charged.
					hit = true;
				}
			}
			// Runs after the criticals scope closes, and only for hits that dealt damage.
			if (landed) ArmHardware.afterHit(p, e, source, blades);
		} if (hit) p.causeFoodExhaustion(ImplantEffects.attackExhaustion(p, 0.1F));

		level.playSound(null, p.getX(), p.getY(), p.getZ(),
				SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0f, cross ? 0.8f : 1.0f);
		if (cross) {
			level.playSound(null, p.getX(), p.getY(), p.getZ(),
					SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0f, 1.0f);
		} if (crit) {
			level.playSound(null, p.getX(), p.getY(),
					p.getZ(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.0f, 1.0f);
		}
		level.sendParticles(ParticleTypes.SWEEP_ATTACK, eye.x + look.x * 1.5, eye.y - 0.3 + look.y * 1.5,
				eye.z + look.z * 1.5, cross ? 3 : 1, 0.2, cross ? 0.2 : 0.0, 0.2, 0.0);
	}
}
