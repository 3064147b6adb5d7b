package com.norlatix.cyberware;

import com.norlatix.config.ImplantSettings;
import com.norlatix.humanity.Humanity;
import com.norlatix.mixin.TrapDoorAccessor;
import com.norlatix.monowire.MonowireCombat;
import com.norlatix.monowire.MonowireImplant;
import com.norlatix.netrunning.Netrunning;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Gorilla Arms melee: per-arm punches with their own cooldowns, a charged smash with a shockwave, bleeding on hit,
 * and forcing doors and trapdoors that can't be opened by hand. Shared arm mechanics live in {@link ArmHardware}.
 */
@EventBusSubscriber(modid = "norlatix")
public final class GorillaCombat {
    /** Default flat damage bonus of a fist strike. */
    public static final double DAMAGE_BONUS = 7.0;
    /** Default cooldown setting of a light strike, in ticks; also the divisor the configured value is scaled by. */
    public static final int BASE_RECHARGE = 5;
    /** Ticks of charging needed for a smash; releasing earlier lands a plain punch. */
    public static final int CHARGE_TICKS = 10;
    /** Default cooldown of the charged smash, in ticks. */
    public static final int SMASH_RECHARGE = 20;
    /** Default radius of the smash shockwave, in blocks. */
    public static final double SHOCKWAVE_RADIUS = 3.0;
    /** Maximum reach of the charged smash, in blocks. */
    public static final double SMASH_REACH = 3.0;
    /** Extra distance allowed for a target picked by the client. */
    public static final double PICK_TOLERANCE = 1.0;
    /** Default attack speed of bare gorilla fists. */
    public static final double ATTACK_SPEED = 1.6;

    /** Horizontal knockback of the smash shockwave. */
    private static final double SHOCKWAVE_PUSH = 1.2;

    /** Per-arm attack cooldowns. */
    private static final ArmHardware.Cooldowns COOLDOWNS = new ArmHardware.Cooldowns();
    /** Charge progress per arm, -1 when not charging. */
    private static final Map<Player, int[]> CHARGES = new WeakHashMap<>();

    /**
     * Context of the strike in progress: the attacker, the entity being hit, and whether it is a
     * smash; the damage listener matches against it.
     */
    private record Punch(Player player, Entity target, boolean smash) {}

    /** The punch currently being dealt, read by the damage listener to apply bleeding. */
    private static final ThreadLocal<Punch> PUNCH = new ThreadLocal<>();
    /** Set while a door-permission check fires the right-click event, so rightClickDoor ignores it. */
    private static final ThreadLocal<Boolean> DOOR_CHECK = ThreadLocal.withInitial(() -> false);

    public static GorillaState state(Player p) {
        return p.getData(PlayerData.GORILLA_STATE);
    }

    /** Writes the state only when it changes. */
    private static void state(Player p, GorillaState s) {
        // Skipping equal states avoids setting the synced data, and any resync it triggers, on
        // every tick.
        if (!s.equals(state(p))) p.setData(PlayerData.GORILLA_STATE, s);
    }

    /** The arm has a working Gorilla Arms implant and the player can use it. */
    public static boolean functional(Player p, HumanoidArm side) {
        // Any set 4 bit in Netrunning.flags makes both arms unusable, whatever the implant state.
        return p.isAlive() && !p.isSpectator()
            && (Netrunning.flags(p) & 4) == 0
            && ArmImplants.has(p, side, s -> s.is(CyberwareItems.GORILLA_ARMS))
            && ArmImplants.active(p, side);
    }

    /**
     * A stored deployed bit alone isn't enough; an arm that stops being functional reads as not
     * deployed.
     */
    public static boolean deployed(Player p, HumanoidArm side) {
        return functional(p, side) && state(p).deployed(side);
    }

    /** Either arm is deployed. */
    public static boolean deployed(Player p) {
        return deployed(p, HumanoidArm.LEFT) || deployed(p, HumanoidArm.RIGHT);
    }

    /** The arm is holding a monowire deployed from the other arm instead of striking. */
    public static boolean grippingWire(Player p, HumanoidArm side) {
        return MonowireImplant.deployed(p, side.getOpposite()) && MonowireCombat.otherHandFree(p, side.getOpposite());
    }

    public static void deploy(Player p) {
        if (p.level().isClientSide()) return;
        int mask = 0;
        // Only arms that are functional right now are set; with none, the mask is 0 and deploy(0)
        // clears every deployed, charge and smash bit.
        for (HumanoidArm side : HumanoidArm.values()) if (functional(p, side)) mask |= GorillaState.bit(side);
        if (mask != 0) p.stopUsingItem(); // Deploying interrupts item use.
        state(p, state(p).deploy(mask));
    }

    /**
     * This has no client-side guard, unlike deploy, so it also clears the local state and charges.
     */
    public static void retract(Player p) {
        state(p, GorillaState.NONE);
        CHARGES.remove(p);
    }

    public static int cooldown(Player p, HumanoidArm side) { return COOLDOWNS.get(p, side); }

    /** The longer of both arms' cooldowns. */
    public static int cooldown(Player p) { return COOLDOWNS.max(p); }

    /** Shortens both arms' cooldowns. */
    public static void reduceCooldown(Player p, int ticks) { COOLDOWNS.reduce(p, ticks); }

    /** Remaining punch animation ticks of a deployed arm, 0 otherwise. */
    public static int blocking(Player p, HumanoidArm side) { return deployed(p, side) ? state(p).ticks(side) : 0; }

    public static boolean charging(Player p, HumanoidArm side) {
        int[] c = CHARGES.get(p);
        return c != null && c[side.ordinal()] >= 0;
    }

    public static boolean charge(Player p, HumanoidArm side) {
        if (p.level().isClientSide()) return false;
        if (!deployed(p, side) || charging(p, side) || cooldown(p, side) > 0 || blocking(p, side) > 0) return false;
        if (ArmHardware.blocking(p, side.getOpposite()) > 0 || grippingWire(p, side) || p.isUsingItem()) return false;
        // A new array marks both arms -1 so that starting one arm's charge never makes the other
        // look charged.
        CHARGES.computeIfAbsent(p, k -> new int[] {-1, -1})[side.ordinal()] = 0;
        state(p, state(p).charge(side, true));
        return true;
    }

    /**
     * Releases the charge. {@code picked} is the entity id the client aimed at, or -1. A full charge lands a smash,
     * otherwise a plain punch.
     */
    public static void release(Player p, HumanoidArm side, int picked) {
        if (p.level().isClientSide()) return;
        // Progress is read before cancel, which resets it to -1.
        int[] c = CHARGES.get(p);
        // Full means at least CHARGE_TICKS tick increments since charge() set it to 0; a release
        // with no charge at all still lands a plain punch.
        boolean full = c != null && c[side.ordinal()] >= CHARGE_TICKS;
        // The charge is cleared first because punch refuses to strike an arm that is still
        // charging.
        cancel(p, side);
        punch(p, side, full, picked);
    }

    /** Drops a charge without punching. */
    public static void cancel(Player p, HumanoidArm side) {
        int[] c = CHARGES.get(p);
        // Synced state is only touched when the arm really was charging.
        if (c != null && c[side.ordinal()] >= 0) {
            c[side.ordinal()] = -1;
            state(p, state(p).charge(side, false));
        }
    }

    /** Cuts the arm's running punch animation short. */
    public static void interrupt(Player p, HumanoidArm side) {
        if (state(p).ticks(side) > 0) state(p, state(p).interrupt(side));
    }

    /** The main arm is an empty, working gorilla fist that isn't holding a wire. */
    private static boolean fists(Player p) {
        return p.getMainHandItem().isEmpty() && functional(p, p.getMainArm()) && !grippingWire(p, p.getMainArm());
    }

    /** Attack speed modifier that brings the player's base attack speed to the configured fist speed. */
    private static double speedBonus(Player p) {
        // For example, a configured 1.6 against the vanilla base of 4.0 gives -2.4.
        return ImplantSettings.stat("gorilla_arms", "attack_speed", ATTACK_SPEED)
            - p.getAttribute(Attributes.ATTACK_SPEED).getBaseValue();
    }

    /** Runs a vanilla attack with the fist damage bonus applied when attacking with gorilla fists. */
    public static void vanillaAttack(Player p, Entity target, Runnable original) {
        if (!fists(p)) {
            original.run();
            return;
        }
        AttributeInstance attackDamage = p.getAttribute(Attributes.ATTACK_DAMAGE);
        // The previous modifier and punch are saved so a nested or re-entrant attack restores them
        // on the way out.
        AttributeModifier previous = attackDamage.getModifier(ArmHardware.STRIKE_BONUS);
        Punch outer = PUNCH.get();
        // Removed first because adding a transient modifier whose id is already present throws.
        attackDamage.removeModifier(ArmHardware.STRIKE_BONUS);
        attackDamage.addTransientModifier(new AttributeModifier(ArmHardware.STRIKE_BONUS,
            ImplantSettings.stat("gorilla_arms", "attack_damage_bonus", DAMAGE_BONUS), AttributeModifier.Operation.ADD_VALUE));
        PUNCH.set(new Punch(p, target, false));
        try {
            original.run();
        } finally {
            PUNCH.set(outer);
            attackDamage.removeModifier(ArmHardware.STRIKE_BONUS);
            // Restore whatever modifier was there before.
            if (previous != null) attackDamage.addTransientModifier(previous);
        }
    }

    /** @param picked the entity id the client aimed at, or -1 to rely on the server's own ray cast. */
    public static boolean punch(Player p, HumanoidArm side, int picked) {
        return punch(p, side, false, picked);
    }

    /** Resolves the client's picked entity id to an EntityHitResult, rejecting anything implausible. */
    private static EntityHitResult picked(Player p, int id, double reach) {
        Entity target = p.level().getEntity(id);
        // Rejects the player itself, unpickable entities, spectators, and boxes too far away; with
        // reach 3 the box must be closer than 4 blocks (16 squared).
        if (target == null || target == p || !target.isPickable() || target.isSpectator()
            || target.getBoundingBox().distanceToSqr(p.getEyePosition()) >= Mth.square(reach + PICK_TOLERANCE)) return null;
        return new EntityHitResult(target, target.getBoundingBox().getCenter());
    }

    private static boolean punch(Player p, HumanoidArm side, boolean smash, int picked) {
        // The same gates as charge(); a failed check spends no cooldown.
        if (!(p.level() instanceof ServerLevel level) || !deployed(p, side) || cooldown(p, side) > 0 || blocking(p, side) > 0) return false;
        if (charging(p, side)) return false;
        // The other arm's punch blocks a plain punch, but not a smash.
        if (!smash && ArmHardware.blocking(p, side.getOpposite()) > 0) return false;
        if (grippingWire(p, side)) return false;
        if (p.isUsingItem()) return false;

        // Light strikes scale with attack speed and the configured cooldown; the smash uses its own interval.
        int recharge = smash ? ImplantEffects.meleeInterval(p, ImplantSettings.ticks("gorilla_arms", "charged_cooldown_seconds", SMASH_RECHARGE))
            : Math.max(1, (int) Math.ceil((20.0 / Math.max(0.01, ArmHardware.bareAttribute(p,
                Attributes.ATTACK_SPEED, speedBonus(p)))) * ImplantSettings.cooldown("gorilla_arms", BASE_RECHARGE)
                / BASE_RECHARGE));
        // The cooldown is set before anything is hit, so a miss costs the same as a hit.
        COOLDOWNS.set(p, side, recharge);
        if (!smash) ArmHardware.interrupt(p, side.getOpposite());
        // The punch animation never outlasts the cooldown.
        state(p, state(p).punch(side, Math.min(smash ? 7 : 4, recharge), smash));
        p.swing(ArmImplants.hand(p, side), true);

        ItemStack fist = ArmImplants.get(p, side).item();
        double baseDist = p.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
        // The smash's reach is capped at SMASH_REACH.
        double reach = smash ? Math.min(SMASH_REACH, baseDist) : baseDist;

        Vec3 eye = p.getEyePosition();
        Vec3 look = p.getLookAngle();
        Vec3 tip = eye.add(look.scale(reach));
        BlockHitResult block = p.level().clip(new ClipContext(eye, tip, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // Squared, like the limit ProjectileUtil compares against, so entities behind the hit
        // block are skipped.
        double blockDist = block.getType() == HitResult.Type.MISS ? reach * reach : eye.distanceToSqr(block.getLocation());
        // Prefer the client's pick when plausible, otherwise ray cast on the server.
        EntityHitResult hit = picked(p, picked, reach);
        if (hit == null) hit = ProjectileUtil.getEntityHitResult(p, eye, tip, p.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0),
            entity -> entity.isPickable() && !entity.isSpectator(), blockDist);

        float weaponDamage = (float) ArmHardware.bareAttribute(p, Attributes.ATTACK_DAMAGE,
            ImplantSettings.stat("gorilla_arms", "attack_damage_bonus", DAMAGE_BONUS));

        if (smash) {
            weaponDamage *= ImplantSettings.fstat("gorilla_arms", "charged_damage_multiplier", 1.5);
            if (block.getType() == HitResult.Type.BLOCK) {
                // A smashed door or trapdoor is forced open if the player may use it.
                if (doorAllowed(p, side, block)) forceDoor(null, p.level(), block.getBlockPos(), true);
            }
            // The struck entity is left out of the shockwave so it isn't pushed twice; the wave
            // centres on its hit point, or on the block.
            if (hit != null || block.getType() != HitResult.Type.MISS) // A smash into thin air makes no shockwave.
                shockwave(level, p, hit != null ? hit.getLocation() : block.getLocation(), hit == null ? null : hit.getEntity());
        }

        if (hit == null) return true;
        Entity target = hit.getEntity();

        // These are the vanilla falling-critical conditions; the critical-hit event may still
        // change the outcome.
        boolean falling = p.fallDistance > 0.0F && !p.onGround() && !p.onClimbable() && !p.isInWater()
            && !p.isPassenger() && !p.isSprinting() && !p.hasEffect(MobEffects.BLINDNESS);
        DamageSource strikeSource = p.damageSources().playerAttack(p);
        // Taken from the pre-critical damage, so the enchantment bonus is not multiplied: 8 base
        // with a 1.5 critical gives 12 plus the unmultiplied bonus.
        float bonus = EnchantmentHelper.modifyDamage(level, fist, target, strikeSource, weaponDamage) - weaponDamage;
        boolean criticalHit = false;
        boolean landed = false;
        try (ImplantCriticals.Scope critical = ImplantCriticals.hit(p, target, ImplantCriticals.Weapon.FIST)) {
            CriticalHitEvent crit = CommonHooks.fireCriticalHit(p, target, falling, falling ? 1.5F : 1.0F);
            criticalHit = crit.isCriticalHit();
            if (criticalHit) weaponDamage *= crit.getDamageMultiplier();

            // The enchantment bonus is added after the critical multiplier.
            float strikeDamage = weaponDamage + bonus;
            // The outer punch is restored afterwards so nested strikes each see their own context.
            Punch outer = PUNCH.get();
            PUNCH.set(new Punch(p, target, smash));
            try {
                // Reset invulnerability so the punch isn't swallowed by an earlier hit.
                if (target instanceof LivingEntity le) le.invulnerableTime = 0;
                landed = ArmHardware.withWeapon(p, fist, () -> target.hurt(strikeSource,
                    strikeDamage + (smash ? Items.MACE.getAttackDamageBonus(target, strikeDamage, strikeSource) : 0.0F)));
                if (landed) {
                    if (target instanceof LivingEntity) Humanity.armHit(p);
                    p.setLastHurtMob(target);
                    p.causeFoodExhaustion(ImplantEffects.attackExhaustion(p, 0.1F));
                    if (criticalHit) p.crit(target);

                    // Knockback: attribute, plus sprinting, plus extra for a smash.
                    double knockback = ArmHardware.bareAttribute(p, Attributes.ATTACK_KNOCKBACK, 0.0) + (p.isSprinting() ? 1 : 0) + (smash ? 3 : 0);
                    if (target instanceof LivingEntity le && knockback > 0) {
                        // The direction vector follows the player's yaw, the same way a vanilla
                        // player attack pushes.
                        le.knockback(knockback * 0.5, Math.sin(Math.toRadians(p.getYRot())), -Math.cos(Math.toRadians(p.getYRot())));
                    }
                    if (smash && target instanceof LivingEntity le && !le.isAlive())
                        le.setDeltaMovement(p.getLookAngle().scale(1.6).add(0.0, 0.6, 0.0)); // Fling the killed target.
                }
            } finally {
                PUNCH.set(outer);
            }
        }

        if (!landed) return true; // The swing still spends its cooldown.
        // A smash applies the mace's on-hit effects around the shared after-hit handling.
        boolean bonusHit = smash && target instanceof LivingEntity;
        if (bonusHit) Items.MACE.hurtEnemy(fist, (LivingEntity) target, p);
        ArmHardware.afterHit(p, target, strikeSource, fist);
        if (bonusHit) Items.MACE.postHurtEnemy(fist, (LivingEntity) target, p);
        return true;
    }

    /** Doors and trapdoors whose type can't be opened by hand. */
    private static boolean needsSignal(BlockState state) {
        if (state.getBlock() instanceof DoorBlock d) return !d.type().canOpenByHand();
        // Trapdoors don't expose their type, so it is read through the mixin accessor.
        if (state.getBlock() instanceof TrapDoorBlock t) return !((TrapDoorAccessor) t).chrome$type().canOpenByHand();
        return false;
    }

    /** True while doorAllowed is firing its right-click check. */
    public static boolean checkingDoor() { return DOOR_CHECK.get(); }

    /**
     * A smash may force the hit door or trapdoor only if the player may interact there and a right-click on it
     * wouldn't be cancelled.
     */
    private static boolean doorAllowed(Player p, HumanoidArm side, BlockHitResult hit) {
        Block block = p.level().getBlockState(hit.getBlockPos()).getBlock();
        if (!(block instanceof DoorBlock || block instanceof TrapDoorBlock) || !p.level().mayInteract(p, hit.getBlockPos())) return false;
        // The synthetic right-click below would otherwise reach rightClickDoor and toggle the door
        // itself.
        DOOR_CHECK.set(true);
        try {
            // Protection listeners get the same say they would on a real click; a cancelled event
            // blocks the smash.
            return !CommonHooks.onRightClickBlock(p, ArmImplants.hand(p, side), hit.getBlockPos(), hit).isCanceled();
        } finally {
            // Removing the value makes the next read fall back to the initial false.
            DOOR_CHECK.remove();
        }
    }

    /** Opens or closes a door or trapdoor directly, bypassing its hand-use check. */
    private static void forceDoor(Player player, Level level, BlockPos pos, boolean open) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof DoorBlock d) {
            // For a door the requested open state is passed straight to setOpen.
            d.setOpen(player, level, state, pos, open);
        } else if (state.getBlock() instanceof TrapDoorBlock t
            && state.getValue(TrapDoorBlock.OPEN) != open) {
            ((TrapDoorAccessor) t).chrome$toggle(state, level, pos, player);
        }
    }

    /** A functional gorilla arm toggles doors and trapdoors that can't normally be opened by hand. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void rightClickDoor(PlayerInteractEvent.RightClickBlock event) {
        // Runs at low priority, and since it doesn't receive cancelled events, any earlier
        // listener that cancels the click stops it.
        if (checkingDoor()) return;
        Player p = event.getEntity();
        Level level = event.getLevel();
        BlockState state = level.getBlockState(event.getPos());
        // Main hand maps to the main arm and off hand to the opposite arm, so left-handed players
        // map correctly.
        HumanoidArm side = event.getHand() == InteractionHand.MAIN_HAND ? p.getMainArm() : p.getMainArm().getOpposite();
        if (!functional(p, side) || !needsSignal(state)) return;
        // Sneaking with an item in hand keeps the normal interaction.
        if (p.isSecondaryUseActive() && !event.getItemStack().isEmpty()) return;
        forceDoor(p, level, event.getPos(), !state.getValue(BlockStateProperties.OPEN));
        event.setCanceled(true);
        // Cancelling with a success result stops the vanilla interaction while still counting the
        // click as handled on both sides.
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide()));
    }

    /** Particles, sound, and knockback on hostile entities around the smash point. */
    private static void shockwave(ServerLevel level, Player p, Vec3 at, Entity ignore) {
        double radius = ImplantSettings.stat("gorilla_arms", "shockwave_radius", SHOCKWAVE_RADIUS);
        level.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y, at.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 24, radius * 0.3, 0.2, radius * 0.3, 0.4);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.MACE_SMASH_GROUND_HEAVY, SoundSource.PLAYERS, 1, 0.8F);
        // The box is a cube; the distance check trims it to a sphere of the configured radius.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(radius),
                e2 -> e2 != ignore && e2.isAlive() && EnemyKills.hostile(p, e2) && e2.distanceToSqr(at) <= radius * radius)) {
            Vec3 away = e.position().subtract(at).multiply(1.0, 0.0, 1.0);
            // An entity sitting on the impact point has no horizontal direction, so the player's
            // horizontal look is used instead.
            if (away.lengthSqr() < 1.0E-4) away = p.getLookAngle().multiply(1.0, 0.0, 1.0);
            away = away.normalize();
            // knockback pushes against the given vector, so the negated direction sends entities
            // outward.
            e.knockback(SHOCKWAVE_PUSH, -away.x, -away.z);
            e.hurtMarked = true; // Sync the new motion to clients.
        }
    }

    /**
     * Gorilla punches that deal damage can make the target bleed: a smash always, a plain punch with the configured
     * bleed chance.
     */
    @SubscribeEvent
    public static void damaged(LivingDamageEvent.Post event) {
        Punch p = PUNCH.get();
        // Only fires for damage dealt inside a punch on this thread, to that punch's target,
        // directly by the player, and through a melee source. With the default 0.2, about one
        // plain punch in five bleeds.
        if (p != null && event.getEntity() == p.target && event.getNewDamage() > 0 && event.getSource().getDirectEntity() == p.player
            && ImplantEffects.melee(event.getSource())
            && (p.smash || p.player.getRandom().nextFloat() < ImplantSettings.fstat("gorilla_arms", "bleed_chance", 0.2)))
            GorillaBleeding.apply(event.getEntity(), p.player);
    }

    /** Ticks cooldowns, the fist attack speed modifier, charges, and the synced state. */
    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        Player p = event.getEntity();
        if (p.level().isClientSide()) return;
        COOLDOWNS.tick(p);

        var speed = p.getAttribute(Attributes.ATTACK_SPEED);
        AttributeModifier existing = speed.getModifier(ArmHardware.STRIKE_BONUS);
        if (fists(p)) {
            double target = speedBonus(p);
            // The modifier is recomputed each tick so hand or arm changes apply at once; it is
            // only rewritten when the amount differs.
            if (existing == null || existing.amount() != target)
                speed.addOrUpdateTransientModifier(new AttributeModifier(ArmHardware.STRIKE_BONUS, target, AttributeModifier.Operation.ADD_VALUE));
        } else if (existing != null) {
            speed.removeModifier(ArmHardware.STRIKE_BONUS);
        }
        int[] charges = CHARGES.get(p);
        if (charges != null) for (HumanoidArm side : HumanoidArm.values()) {
            if (charges[side.ordinal()] < 0) continue;
            // A charge only advances while the arm stays deployed, free of the wire and not busy
            // with an item; otherwise it is dropped.
            if (deployed(p, side) && !grippingWire(p, side) && !p.isUsingItem()) charges[side.ordinal()]++;
            else cancel(p, side);
        }
        // Without this check, reading the state would attach a default one to players who never
        // deployed.
        if (!p.hasData(PlayerData.GORILLA_STATE)) return;
        GorillaState s = state(p).tick();
        int mask = s.deployed();
        // Arms that stopped working lose their deployed bit, and through deploy their charge and
        // smash flags too.
        for (HumanoidArm side : HumanoidArm.values()) if (!functional(p, side)) mask &= ~GorillaState.bit(side);
        state(p, s.deploy(mask));
    }

}
