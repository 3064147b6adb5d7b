/*
 * Applies implant effects to players on the server side of the game. It folds active implants into
 * multipliers for hunger, melee timing, armor, attributes and movement speed, changes dealt and
 * taken damage through NeoForge damage events, and reacts to deaths, kills, falls, poison and mob
 * targeting. Per-player state lives in the CATALOGUE_STATE attachment, which is read through
 * state() and written back only when it changes; timed effects are named clocks on that state,
 * where 0 means off. The player tick handler advances this state, charges deferred Painducer
 * damage, updates sprint fatigue, then reapplies attributes and the CATALOGUE_FLAGS bitmask that
 * camo, scan and night vision read. Toggles and activations set clocks and call flags() at once,
 * so the mask changes without waiting for the next tick.
 */
package com.norlatix.cyberware;

import com.norlatix.body.BodyFunctions;
import com.norlatix.body.BodyPart;
import com.norlatix.body.LimbAttachments;
import com.norlatix.compat.guns.GunCyberware;
import com.norlatix.config.ImplantSettings;
import com.norlatix.launcher.LauncherShots;
import com.norlatix.monowire.MonowireCombat;
import com.norlatix.netrunning.Netrunning;
import com.norlatix.sandevistan.Sandevistan;
import com.norlatix.sandevistan.TimeField;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "norlatix")

public final class ImplantEffects {
    /**
     * Key in the player's persistent data holding the game time of the latest camo activation;
     * spotted() compares a mob's SPOTTED_AT against it, so a reveal from before the current
     * activation no longer counts.
     */
    private static final String CAMO_SINCE = "norlatix_camo_since";
    /**
     * Key written on a damaged entity with the UUID of the camouflaged player who hit it;
     * SPOTTED_AT beside it holds the game time of that hit.
     */
    private static final String SPOTTED_BY = "norlatix_camo_spotted_by";
    private static final String SPOTTED_AT = "norlatix_camo_spotted_at";
    /**
     * Bits of the CATALOGUE_FLAGS mask. They are distinct powers of two so flags() can OR them
     * together and readers can test each with &; camo plus night vision gives 1 | 4 = 5.
     */
    public static final int CAMO_FLAG = 1;
    public static final int SCAN_FLAG = 2;
    public static final int NIGHT_VISION_FLAG = 4;

    public static ImplantData state(Player player) { return player.getData(PlayerData.CATALOGUE_STATE); }
    /**
     * Compares with equals before writing, so an unchanged state never triggers setData.
     */
    public static void state(Player player, ImplantData next) {
        if (!next.equals(state(player))) player.setData(PlayerData.CATALOGUE_STATE, next);
    }
    /**
     * Sets one named clock through ImplantData.clock and stores the result. In this file 0
     * switches a clock off and Integer.MAX_VALUE holds a toggle on indefinitely.
     */
    public static void clock(Player player, String id, int ticks) {
        state(player, state(player).clock(id, ticks));
    }
    /**
     * Rejects every category for dead or spectating players and for a missing BODY part. Head
     * categories then need the HEAD, LEGS needs both legs, and HANDS needs at least one usable
     * hand; any other category passes.
     */
    public static boolean functional(Player player, ImplantCategory category) {
        if (!player.isAlive() || player.isSpectator()) return false;
        var body = LimbAttachments.get(player);
        if (body.isMissing(BodyPart.BODY)) return false;
        if (category == ImplantCategory.FACE || category == ImplantCategory.FRONTAL_CORTEX ||
                category == ImplantCategory.NERVOUS_SYSTEM) return !body.isMissing(BodyPart.HEAD);
        if (category == ImplantCategory.LEGS)
            return !body.isMissing(BodyPart.LEFT_LEG) && !body.isMissing(BodyPart.RIGHT_LEG);
        if (category == ImplantCategory.HANDS)
            return BodyFunctions.usableHands(LimbAttachments.functional(player)) > 0;
        return true;
    }
    /**
     * Counts stored boosters only while the Universal Booster is active, so stacks left in state
     * have no effect while it is inactive.
     */
    public static int boosters(Player player) {
        return Implant.UNIVERSAL_BOOSTER.active(player) ? state(player).boosters().size() : 0;
    }
    /**
     * Counts only boosters whose hungerTicks is still positive, so spent boosters stop lowering
     * hunger cost.
     */
    public static int hungerBoosters(Player player) {
        return Implant.UNIVERSAL_BOOSTER.active(player)
                ? (int) state(player).boosters().stream().filter(booster -> booster.hungerTicks() > 0).count()
                : 0;
    }
    /**
     * Berserk cancels exhaustion outright. Otherwise each active implant multiplies in its factor,
     * and every hunger booster compounds the booster factor. With defaults, Dense Marrow and
     * Clutch Padding plus two hunger boosters turn 1.0 into 1.0 × 0.8 × 0.5 × 0.7² = 0.196; the
     * Isometric Stabilizer default of 0 removes exhaustion entirely.
     */
    public static float allExhaustion(Player player, float amount) {
        if (ZetatechBerserk.active(player)) return 0;
        return amount
                * (DenseMarrow.active(player)
                        ? ImplantSettings.fstat("dense_marrow", "hunger_multiplier", 0.8D)
                        : 1)
                * (Implant.CLUTCH_PADDING.active(player)
                        ? ImplantSettings.fstat("clutch_padding", "hunger_multiplier", 0.5D)
                        : 1)
                * (Implant.ISOMETRIC_STABILIZER.active(player)
                        ? ImplantSettings.fstat("isometric_stabilizer", "hunger_multiplier", 0.0D)
                        : 1)
                * (float) Math.pow(
                        ImplantSettings.stat("universal_booster", "hunger_multiplier", 0.7D),
                        hungerBoosters(player));
    }
    /**
     * Only Berserk affects attack exhaustion; the hunger implants in allExhaustion do not apply
     * here.
     */
    public static float attackExhaustion(Player player, float amount) {
        return ZetatechBerserk.active(player) ? 0 : amount;
    }
    /**
     * Divides the base interval by the product of both speed factors. With defaults and both
     * implants active, speed is 1.25 × 1.3 = 1.625, so 20 ticks becomes round(12.3) = 12.
     */
    public static int meleeInterval(Player player, int ticks) {
        double speed = (Implant.MICROROTORS.active(player)
                ? 1D + ImplantSettings.stat("microrotors", "attack_speed_bonus", 0.25D)
                : 1D)
                * (ZetatechBerserk.active(player)
                        ? 1D + ImplantSettings.stat("zetatech_berserk", "attack_speed_bonus", 0.3D)
                        : 1D);
        // The floor of one tick keeps the interval positive however large the speed bonuses get.
        return Math.max(1, (int) Math.round(ticks / speed));
    }
    /**
     * Each health item adds one booster stack while the booster is active. Armor is refreshed
     * afterwards so the new stack count reaches the armor term in armorMultiplier.
     */
    public static void healthItem(Player player) {
        if (Implant.UNIVERSAL_BOOSTER.active(player)) state(player, state(player).boost());
        CyberwareArmor.update(player);
    }
    /**
     * Adds the bonuses rather than multiplying them. Para Bellum, Scar Coalescer below half health
     * and three boosters give 0.1 + 0.2 + 3 × 0.1 = 0.6 with defaults.
     */
    public static double armorMultiplier(Player player) {
        return (Implant.PARA_BELLUM.active(player)
                ? ImplantSettings.stat("para_bellum", "armor_bonus", 0.1D)
                : 0)
                + (Implant.SCAR_COALESCER.active(player)
                && player.getHealth() < player.getMaxHealth()
                        * ImplantSettings.stat("scar_coalescer", "health_threshold_fraction", 0.5D)
                        ? ImplantSettings.stat("scar_coalescer", "armor_bonus", 0.2D)
                        : 0)
                + boosters(player) * ImplantSettings.stat("universal_booster",
                        "armor_bonus_per_stack", 0.1D);
    }
    /**
     * Bonus armor from two independent conditions, each equal to the implant's own armor stat
     * times its multiplier. Cogito Lattice pays out while netrunning is usable and available RAM
     * is below the threshold (default 10).
     */
    public static double conditionalArmor(Player player) {
        var cogito = Implant.COGITO_LATTICE.active(player) && Netrunning.usable(player)
                && Netrunning.available(player) < ImplantSettings.stat("cogito_lattice",
                        "ram_threshold", 10D)
                ? CyberwareStats.get(Implant.COGITO_LATTICE.stack()).armor()
                        * ImplantSettings.stat("cogito_lattice",
                                "conditional_armor_multiplier", 2.4D)
                : 0D;
        // Rangeguard pays out only when nothing counts as an enemy nearby. The inflated box is
        // narrowed to a sphere by the squared-distance test, and only players or entities that
        // Axolotl.enemy accepts count.
        var rangeguard = Implant.RANGEGUARD.active(player)
                && player.level().getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(ImplantSettings.stat("rangeguard",
                                "enemy_radius", 6D)),
                        entity -> entity != player && entity.isAlive() && !entity.isSpectator()
                                && entity.distanceToSqr(player) <= Math.pow(
                                        ImplantSettings.stat("rangeguard", "enemy_radius", 6D),
                                        2D)
                                && (entity instanceof Player || Axolotl.enemy(player, entity)))
                        .isEmpty()
                ? CyberwareStats.get(Implant.RANGEGUARD.stack()).armor()
                        * ImplantSettings.stat("rangeguard",
                                "conditional_armor_multiplier", 3D)
                : 0D;
        return cogito + rangeguard;
    }

    /**
     * Runs only on the server and recomputes every modifier on each call; modifier() returns early
     * when an amount is unchanged, which keeps the per-tick call cheap.
     */
    public static void updateAttributes(Player player) {
        if (player.level().isClientSide()) return;
        modifier(player, Attributes.MAX_HEALTH, "epimorphic_health",
                Implant.EPIMORPHIC_SKELETON.active(player)
                        ? ImplantSettings.stat("epimorphic_skeleton", "health_bonus", 0.5D)
                        : 0);
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth()); // Keep health within a lowered maximum.
        // Applies the same Microrotors bonus that meleeInterval uses, here through the vanilla
        // attack speed attribute.
        modifier(player, Attributes.ATTACK_SPEED, "microrotors_speed",
                Implant.MICROROTORS.active(player)
                        ? ImplantSettings.stat("microrotors", "attack_speed_bonus", 0.25D)
                        : 0);
        modifier(player, Attributes.SNEAKING_SPEED, "lynx_crouch",
                Implant.LYNX_PAWS.active(player)
                        ? ImplantSettings.stat("lynx_paws", "crouch_speed_bonus", 0.5D)
                        : 0);
        // Movement bonuses are summed into one value. Converter and Adreno need their combat
        // clocks started by enterCombat, and Tyrosine scales with stacks: three stacks give 3 ×
        // 0.1 = 0.3 with defaults.
        var speed = (Implant.LEEROY_LIGAMENT_SYSTEM.active(player)
                ? ImplantSettings.stat("leeroy_ligament_system", "movement_speed_bonus", 0.4D)
                : 0)
                + (Implant.ADRENALINE_CONVERTER.active(player)
                && state(player).clock("converter") > 0
                ? ImplantSettings.stat("adrenaline_converter", "movement_speed_bonus", 0.6D)
                : 0)
                + (Implant.ADRENO_TRIGGER.active(player) && state(player).clock("adreno") > 0
                ? ImplantSettings.stat("adreno_trigger", "movement_speed_bonus", 0.4D)
                : 0)
                + (TyrosineInjector.boosted(player)
                ? ImplantSettings.stat("tyrosine_injector", "movement_speed_bonus", 0.1D)
                        * player.getData(PlayerData.TYROSINE_STACKS)
                : 0)
                + atomicSpeed(player);
        // With a fatigue limit of F ticks, the bonus is 1 at zero fatigue, 1 − 0.8 × 0.5 = 0.6 at
        // F/2, and bottoms out at 0.2 because the clock is capped at F.
        if (Implant.JENKINS_TENDONS.active(player) && player.isSprinting()) // The sprint bonus decays as the fatigue clock fills.
            speed += ImplantSettings.stat("jenkins_tendons", "initial_sprint_bonus", 1D)
                    - ImplantSettings.stat("jenkins_tendons", "sprint_bonus_decay", 0.8D)
                            * (Math.min(
                                    ImplantSettings.ticks("jenkins_tendons", "fatigue_seconds", 100),
                                    state(player).clock("sprint_fatigue"))
                            / (double) ImplantSettings.ticks("jenkins_tendons",
                                    "fatigue_seconds", 100));
        // The threshold > 0 check below guards the division by the threshold. With the default
        // 0.25 and a health fraction of 0.1, the bonus is 0.5 + 0.5 × (1 − 0.1 / 0.25) = 0.8.
        var healthFraction = player.getHealth() / player.getMaxHealth();
        var evacuationThreshold = ImplantSettings.stat("threat_evac",
                "health_threshold_fraction", 0.25D);
        if (Implant.THREAT_EVAC.active(player) && healthFraction <= evacuationThreshold
                && evacuationThreshold > 0) // Evacuation speed grows as health approaches zero.
            speed += ImplantSettings.stat("threat_evac", "movement_speed_bonus", 0.5D)
                    + ImplantSettings.stat("threat_evac", "extra_low_health_bonus", 0.5D)
                    * (1 - Math.max(0, healthFraction) / evacuationThreshold);
        // All speed sources share one modifier. ADD_MULTIPLIED_TOTAL multiplies the final speed by
        // (1 + amount), so 0.8 gives 1.8 times normal speed.
        modifier(player, Attributes.MOVEMENT_SPEED, "catalogue_speed", speed);
    }

    /**
     * Applies only outside combat. The bonus is granted if any other living, non-spectating player
     * is within the radius, or if a mob targeting this player and accepted by Axolotl.enemy is.
     * The player check runs first and skips the entity search when it succeeds.
     */
    public static double atomicSpeed(Player player) {
        if (!Implant.ATOMIC_SENSORS.active(player) || InCombat.active(player)) return 0;
        var radius = ImplantSettings.stat("atomic_sensors", "enemy_radius", 24D);
        var nearbyPlayer = player.level().players().stream().anyMatch(other ->
                other != player && other.isAlive() && !other.isSpectator()
                        && player.distanceToSqr(other) <= radius * radius);
        var nearbyMob = nearbyPlayer || !player.level().getEntitiesOfClass(
                        Mob.class,
                        player.getBoundingBox().inflate(radius),
                        mob -> mob.isAlive() && mob.getTarget() == player && Axolotl.enemy(player, mob)
                                && player.distanceToSqr(mob) <= radius * radius)
                .isEmpty();
        return nearbyMob ? ImplantSettings.stat("atomic_sensors", "movement_speed_bonus", 0.6D) : 0;
    }

    /**
     * Each modifier is keyed by norlatix:name, so a call replaces its own earlier value. An equal
     * amount returns early; a zero amount only removes the old one. Transient modifiers are not
     * saved with the player, so the tick handler reapplies them.
     */
    private static void modifier(Player player, Holder<Attribute> holder, String name, double amount) {
        var instance = player.getAttribute(holder); if (instance == null) return;
        var id = ResourceLocation.fromNamespaceAndPath("norlatix", name);
        var existing = instance.getModifier(id);
        if (existing != null && existing.amount() == amount) return;
        instance.removeModifier(id); if (amount != 0) instance.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /**
     * Counts as melee only for player-attack or monowire damage whose direct entity is a player
     * and that GunCyberware does not classify as firearm damage.
     */
    public static boolean melee(DamageSource source) {
        var directMelee = source.is(DamageTypes.PLAYER_ATTACK)
                || source.is(MonowireCombat.DAMAGE_TYPE);
        return directMelee && source.getDirectEntity() instanceof Player
                && !GunCyberware.firearmDamage(source);
    }

    /**
     * Sums independent chances and caps at 1. Neofiber, Kinetic Frame with food above 16, and an
     * active Countershell give 0.1 + 0.2 + 0.5 = 0.8 with defaults.
     */
    public static double mitigationChance(Player player) {
        return Math.min(1, (Implant.NEOFIBER.active(player)
                ? ImplantSettings.stat("neofiber", "mitigation_chance", 0.1D) : 0)
                + (Implant.KINETIC_FRAME.active(player) && player.getFoodData().getFoodLevel() > ImplantSettings.istat("kinetic_frame", "hunger_threshold", 16) ? ImplantSettings.stat("kinetic_frame", "mitigation_chance", 0.2D) : 0)
                + (Implant.COUNTERSHELL.active(player) && state(player).clock("countershell") > 0 ? ImplantSettings.stat("countershell", "mitigation_chance", 0.5D) : 0));
    }
    /**
     * Starts at 0.5 and caps at 0.9. With both bonuses at default the strength is 0.8, so a
     * mitigated hit keeps 20 % of its damage.
     */
    public static double mitigationStrength(Player player) {
        return Math.min(0.9, 0.5 + (Implant.NEOFIBER.active(player)
                ? ImplantSettings.stat("neofiber", "mitigation_strength_bonus", 0.1D) : 0)
                + (Implant.SPRING_JOINTS.active(player)
                ? ImplantSettings.stat("spring_joints", "mitigation_strength_bonus", 0.2D) : 0));
    }
    /**
     * LOW priority places this after listeners at default priority. The amount is adjusted in a
     * local variable and written once at the end: poison boost first, then attacker bonuses, then
     * defender reductions, all multiplying together.
     */
    @SubscribeEvent(priority = EventPriority.LOW) public static void incoming(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        var source = event.getSource(); var amount = event.getAmount();
        // MAMBA_POISON is set by poison() on entities whose current poison came from a Black Mamba
        // user, so only that poison's damage ticks are multiplied.
        if (source.is(NeoForgeMod.POISON_DAMAGE) && event.getEntity().getData(PlayerData.MAMBA_POISON))
            amount *= ImplantSettings.fstat("black_mamba", "poison_damage_multiplier", 2D);
        // Attacker-side bonuses are skipped for launcher shots.
        if (source.getEntity() instanceof Player attacker
                && !LauncherShots.launcherShot(source.getDirectEntity())) {
            if (Implant.BLACK_MAMBA.active(attacker)
                    && event.getEntity().hasEffect(MobEffects.POISON))
                amount *= ImplantSettings.fstat("black_mamba",
                        "poisoned_target_damage_multiplier", 1.2F);
            if (Implant.HANDLE_WRAP.active(attacker) && RangedHits.ranged(source))
                amount *= ImplantSettings.fstat("handle_wrap",
                        "ranged_damage_multiplier", 1.3F);
        }
        // Defender reductions skip sources that bypass invulnerability and anything TrueDamage
        // marks.
        if (event.getEntity() instanceof Player player
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && !TrueDamage.is(source)) {
            if (Implant.PAIN_EDITOR.active(player))
                amount *= ImplantSettings.fstat("pain_editor", "damage_multiplier", 0.9F);
            // Distance is measured from the causing entity, falling back to the direct entity when
            // there is none.
            var attacker = source.getEntity() != null ? source.getEntity() : source.getDirectEntity();
            if (attacker != null && attacker != player) {
                // Closeness is 1 inside the full-strength range, 0 beyond the end range, and
                // linear between. With defaults 3 and 6, an attacker 4.5 away gives (6 − 4.5) / 3
                // = 0.5. The 0.01 floor keeps the divisor positive if the two ranges are equal or
                // swapped.
                var closeness = Math.clamp((ImplantSettings.stat("peripheral_inverse",
                        "falloff_end_range", 6D) - player.distanceTo(attacker))
                        / Math.max(0.01, ImplantSettings.stat("peripheral_inverse",
                                "falloff_end_range", 6D) - ImplantSettings.stat(
                                        "peripheral_inverse",
                                        "full_strength_range", 3D)),
                        0, 1);
                if (Implant.PERIPHERAL_INVERSE.active(player))
                    amount *= (float) (1 - ImplantSettings.stat("peripheral_inverse",
                            "damage_reduction_fraction", 0.4D) * closeness); // The reduction fades linearly from the full-strength range to the falloff end range.
                // Proxishield uses the same falloff with its own settings and multiplies on top,
                // so both at point-blank range leave (1 − 0.4) × (1 − 0.2) = 0.48 of the damage.
                if (Implant.PROXISHIELD.active(player))
                    amount *= (float) (1 - ImplantSettings.stat("proxishield",
                            "damage_reduction_fraction", 0.2D)
                            * Math.clamp((ImplantSettings.stat("proxishield",
                                    "falloff_end_range", 6D) - player.distanceTo(attacker))
                                    / Math.max(0.01, ImplantSettings.stat("proxishield",
                                            "falloff_end_range", 6D)
                                            - ImplantSettings.stat("proxishield",
                                                    "full_strength_range", 3D)),
                                    0, 1));
            }
            // One roll per hit; success applies mitigationStrength to whatever remains after the
            // reductions above.
            var mitigation = mitigationChance(player);
            if (mitigation > 0 && player.getRandom().nextDouble() < mitigation)
                amount *= (float) (1 - mitigationStrength(player));
            // Carapace works through the ARMOR reduction stage rather than the raw amount, and
            // only for hits that do not bypass armor and come from the side or rear.
            if (Implant.CARAPACE.active(player) && !source.is(DamageTypeTags.BYPASSES_ARMOR)
                    && sideOrRear(player, source))
                event.addReductionModifier(DamageContainer.Reduction.ARMOR, (container, reduction) -> {
                    // Runs the vanilla absorption formula twice, with and without the extra
                    // toughness. The difference is the extra reduction the toughness buys, and it
                    // is added to the reduction already computed.
                    var damage = container.getNewDamage();
                    var armor = (float) player.getArmorValue();
                    var toughness = (float) player.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
                    var normal = CombatRules.getDamageAfterAbsorb(player, damage, source, armor, toughness);
                    var directional = CombatRules.getDamageAfterAbsorb(player, damage, source, armor,
                            toughness + ImplantSettings.fstat("carapace",
                                    "directional_toughness", 3D));
                    // The cap at the incoming damage keeps the total reduction from exceeding the
                    // hit itself.
                    return Math.min(damage, reduction + normal - directional);
                }); // Carapace uses the vanilla absorption formula and only adds toughness for side/rear hits.
        }
        event.setAmount(amount);
    }
    /**
     * Flattens the vector from player to source onto the horizontal plane and dots it with the
     * facing vector. A result at or below about zero means the source is 90° or more off the
     * facing, so it is beside or behind the player.
     */
    public static boolean sideOrRear(Player player, DamageSource source) {
        if (source.getSourcePosition() == null) return false; // Positionless attacks get no directional bonus.
        var direction = source.getSourcePosition().subtract(player.position()).multiply(1, 0, 1);
        // A near-zero horizontal vector, as for a source directly above or below, returns false.
        return direction.lengthSqr() > 1.0E-8
                && Vec3.directionFromRotation(0, player.getYRot())
                .dot(direction) <= 1.0E-7D;
    }
    /**
     * LOWEST priority lets the deferral see damage after other Pre listeners. With the default
     * 0.3, a 10-damage hit deals 7 now and adds 3 to the debt, which the tick handler later
     * charges through payment().
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void defer(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide() || !Implant.PAINDUCER.active(player) || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY) || TrueDamage.is(event.getSource()) || event.getNewDamage() <= 0) return;
        var amount = event.getNewDamage() * ImplantSettings.fstat("painducer", "deferred_damage_fraction", 0.3F);
        state(player, state(player).defer(amount)); event.setNewDamage(event.getNewDamage() - amount);
    }
    /**
     * HIGHEST priority lets this cancel the death before the kill handlers run;
     * TyrosineInjector.killed skips canceled deaths. It needs Second Heart installed rather than
     * active, and its cooldown clock must be exactly 0.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void preventDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide() || !(event.getEntity() instanceof Player player) || !Implant.SECOND_HEART.installed(player) || player.isSpectator() || LimbAttachments.get(player).isMissing(BodyPart.BODY) || state(player).clock("second_heart_cooldown") != 0 || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        event.setCanceled(true); player.setHealth(player.getMaxHealth()); player.invulnerableTime = 20;
        // The revival restores full health, gives 20 ticks of invulnerability, and starts a
        // cooldown that QuantumTuner.duration may adjust.
        clock(player, "second_heart_cooldown",
                QuantumTuner.duration(player, ImplantSettings.cooldown("second_heart", 4400)));
        ImplantCooldowns.fullyUsed(player, ResourceLocation.fromNamespaceAndPath("norlatix", "second_heart"));
    }
    /**
     * EnemyKills.credit returns the player credited for the kill, or null, which ends the handler.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void killed(LivingDeathEvent event) {
        var player = EnemyKills.credit(event); if (player == null) return;
        // With the default 0.075, a player with 20 max health heals 1.5.
        if (Implant.HEAL_ON_KILL.active(player)) player.heal(player.getMaxHealth()
                * ImplantSettings.fstat("heal_on_kill", "heal_fraction", 0.075F));
        if (Implant.NEWTON_MODULE.active(player)) ImplantCooldowns.reduce(player,
                ImplantSettings.stat("newton_module", "cooldown_refund_fraction", 0.015D));
        // The hunger refill applies only when meleeWeapon accepts the killing blow.
        if (Implant.ADRENALINE_BOOSTER.active(player) && meleeWeapon(player, event.getSource()))
            restoreHunger(player, ImplantSettings.fstat("adrenaline_booster",
                    "hunger_refill_fraction", 0.25D));
    }
    /**
     * First requires melee(), then any of these: a blade or fist classification, monowire damage,
     * or a digger tool, sword-tagged item or trident in the main hand.
     */
    private static boolean meleeWeapon(Player player, DamageSource source) {
        if (!melee(source)) return false;
        var type = ImplantCriticals.weapon(player, source);
        return type == ImplantCriticals.Weapon.BLADE || type == ImplantCriticals.Weapon.FIST
                || source.is(MonowireCombat.DAMAGE_TYPE) || player.getMainHandItem().getItem() instanceof DiggerItem
                || player.getMainHandItem().is(ItemTags.SWORDS)
                || player.getMainHandItem().is(Items.TRIDENT);
    }
    public static void restoreHunger(Player player, float fraction) { // Partial food points carry over in thousandths until they add up to a whole one.
        if (player.isCreative()) return;
        var food = player.getFoodData();
        // Fractions convert to thousandths of a full 20-point bar. Fraction 0.25 adds 5000, so 5
        // points now. Fraction 0.03 adds 600, which carries over; a second 0.03 reaches 1200,
        // giving 1 point and carrying 200. A full bar drops any carry.
        var milli = food.getFoodLevel() >= 20 ? 0
                : player.getData(PlayerData.HUNGER_REFUND_MILLI)
                        + Math.round(20_000F * fraction);
        food.setFoodLevel(Math.min(20, food.getFoodLevel() + milli / 1_000));
        player.setData(PlayerData.HUNGER_REFUND_MILLI,
                food.getFoodLevel() >= 20 ? 0 : milli % 1_000);
        // Exhaustion drops by 4 × fraction, 1.0 for fraction 0.25, and is floored at 0.
        food.setExhaustion(Math.max(0, food.getExhaustionLevel() - 4 * fraction));
    }
    /**
     * Post runs after damage is applied; hits that dealt nothing are ignored.
     */
    @SubscribeEvent public static void damaged(LivingDamageEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return; if (event.getNewDamage() <= 0) return;
        if (event.getSource().getEntity() instanceof Player attacker
                && camouflaged(attacker)) { // Damaging an entity while camouflaged reveals the attacker to it.
            // Recorded on the victim so that spotted() later lets it target the attacker despite
            // active camo.
            var entityData = event.getEntity().getPersistentData();
            entityData.putUUID(SPOTTED_BY, attacker.getUUID());
            entityData.putLong(SPOTTED_AT, attacker.level().getGameTime());
        }
        if (event.getEntity() instanceof Player player && player.isAlive()) {
            triggerReflex(player);
            if (Implant.COUNTERSHELL.active(player)) {
                // Each hit is logged as a fraction of max health: 7 damage at 20 max health adds
                // 0.35.
                state(player, state(player).trauma(event.getNewDamage() / player.getMaxHealth()));
                // Fires when the cooldown is 0 and the logged fractions sum to the threshold
                // (default 0.35). That starts the mitigation window and a cooldown, and reports
                // the implant as fully used.
                if (state(player).clock("countershell_cooldown") == 0 && state(player).trauma().stream().mapToDouble(ImplantData.Trauma::fraction).sum() >= ImplantSettings.stat("countershell", "trauma_threshold_fraction", 0.35D)) { clock(player, "countershell", ImplantSettings.duration("countershell", 80)); clock(player, "countershell_cooldown", QuantumTuner.duration(player, ImplantSettings.cooldown("countershell", 120))); ImplantCooldowns.fullyUsed(player, ResourceLocation.fromNamespaceAndPath("norlatix", "countershell")); } }
            tryDischarge(player);
        }
    }

    /**
     * Starts the timed clocks that updateAttributes reads as movement speed bonuses.
     */
    public static void enterCombat(Player player) {
        if (Implant.ADRENALINE_CONVERTER.active(player)) clock(player, "converter", ImplantSettings.duration("adrenaline_converter", 180));
        if (Implant.ADRENO_TRIGGER.active(player)) clock(player, "adreno", ImplantSettings.duration("adreno_trigger", 700));
    }
    /**
     * Weak keys let a player leave the set once nothing else refers to it.
     */
    private static final Set<Player> DISCHARGING =
            Collections.newSetFromMap(new WeakHashMap<>());
    public static void discharge(Player player) { // The reentrancy guard prevents retaliatory damage from triggering another identical discharge.
        // The guard is added before any damage is dealt and removed in finally, so an exception
        // cannot leave the player blocked from future discharges.
        DISCHARGING.add(player);
        try {
            // Hits every living, non-spectating entity in the sphere except the player, with
            // indirect magic damage attributed to the player.
            for (var entity : player.level().getEntities(player, player.getBoundingBox().inflate(
                    ImplantSettings.stat("shock_n_awe", "discharge_radius", 6D)), candidate ->
                    candidate.isAlive() && !candidate.isSpectator() && candidate.distanceToSqr(player)
                            <= Math.pow(ImplantSettings.stat("shock_n_awe",
                                    "discharge_radius", 6D), 2D)))
                entity.hurt(player.damageSources().indirectMagic(player, player),
                        ImplantSettings.fstat("shock_n_awe", "discharge_damage", 10D));
            // Particles and sound are sent only from a server level.
            if (player.level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        player.getX(), player.getY() + 1, player.getZ(), 96, 3, 1, 3, 0.2);
                level.playSound(null, player.blockPosition(),
                        SoundEvents.LIGHTNING_BOLT_IMPACT,
                        SoundSource.PLAYERS, 0.6F, 1.5F);
            }
        } finally {
            DISCHARGING.remove(player);
        }
    }

    /**
     * Returns true only when a discharge happened, which needs the implant active, no discharge in
     * progress and a random roll below the chance (default 0.2).
     */
    public static boolean tryDischarge(Player player) {
        if (!Implant.SHOCK_N_AWE.active(player) || DISCHARGING.contains(player)
                || player.getRandom().nextFloat()
                        >= ImplantSettings.fstat("shock_n_awe",
                                "discharge_chance", 0.2F))
            return false;
        discharge(player); return true;
    }
    /**
     * Scales any existing fall damage multiplier instead of replacing it.
     */
    @SubscribeEvent public static void fall(LivingFallEvent event) {
        if (event.getEntity() instanceof Player player && Implant.LYNX_PAWS.active(player))
            event.setDamageMultiplier(event.getDamageMultiplier()
                    * ImplantSettings.fstat("lynx_paws", "fall_damage_multiplier", 0.8F));
    }
    public static float naturalRegeneration(Player player, float amount) {
        return Implant.CHITIN.active(player)
                ? amount * ImplantSettings.fstat("chitin",
                        "natural_healing_multiplier", 2D)
                : amount;
    }
    /**
     * Only server players qualify. Revulsor is tried before Reflex Tuner; each needs health below
     * its threshold, a zero "<id>_cooldown" clock and a successful Sandevistan.automatic call. The
     * break lets at most one trigger per call.
     */
    public static void triggerReflex(Player player) {
        if (player instanceof ServerPlayer serverPlayer) for (var implant : List.of(Implant.REVULSOR, Implant.REFLEX_TUNER))
            if (implant.active(player) && player.getHealth() < player.getMaxHealth()
                    * ImplantSettings.stat(implant.id, "health_threshold_fraction", 0.25D)
                    && state(player).clock(implant.id + "_cooldown") == 0
                    && Sandevistan.automatic(serverPlayer, implant == Implant.REVULSOR)) { clock(player, implant.id + "_cooldown", QuantumTuner.duration(player, ImplantSettings.cooldown(implant.id, 700))); ImplantCooldowns.fullyUsed(player, ResourceLocation.fromNamespaceAndPath("norlatix", implant.id)); break; }
    }
    /**
     * Projectile poison is credited to the projectile's owner. Any poison not from a Black Mamba
     * user resets the mark to false.
     */
    @SubscribeEvent public static void poison(MobEffectEvent.Added event) {
        if (event.getEntity().level().isClientSide() || !event.getEffectInstance().is(MobEffects.POISON)) return;
        var source = event.getEffectSource(); if (source instanceof Projectile projectile) source = projectile.getOwner();
        event.getEntity().setData(PlayerData.MAMBA_POISON, source instanceof Player shooter && Implant.BLACK_MAMBA.active(shooter));
    }
    /**
     * Needs both the CAMO bit and the active implant, so removing the implant ends camo even
     * before flags() runs again.
     */
    public static boolean camouflaged(Player player) {
        return (player.getData(PlayerData.CATALOGUE_FLAGS) & CAMO_FLAG) != 0
                && Implant.OPTICAL_CAMO.active(player);
    }
    private static boolean hunting(Mob mob, Player player) {
        var brain = mob.getBrain();
        return mob.getTarget() == player || brain.hasMemoryValue(
                        MemoryModuleType.ATTACK_TARGET)
                && brain.getMemory(
                        MemoryModuleType.ATTACK_TARGET)
                        .orElse(null) == player; // Brain-driven mobs may hold their target only in memory.
    }
    /**
     * A recorded hit counts only if this same player made it at or after the latest camo
     * activation.
     */
    private static boolean spotted(LivingEntity mob, Player player) {
        var entityData = mob.getPersistentData();
        return entityData.hasUUID(SPOTTED_BY)
                && entityData.getUUID(SPOTTED_BY).equals(player.getUUID())
                && entityData.getLong(SPOTTED_AT)
                        >= player.getPersistentData().getLong(CAMO_SINCE);
    }
    /**
     * Cancels the switch only when it targets a camouflaged player the mob has not spotted.
     */
    @SubscribeEvent public static void unseen(LivingChangeTargetEvent event) {
        if (event.getNewAboutToBeSetTarget() instanceof Player player && camouflaged(player)
                && !spotted(event.getEntity(), player)) event.setCanceled(true);
    }
    public static boolean scanning(Player player) {
        return (player.getData(PlayerData.CATALOGUE_FLAGS) & SCAN_FLAG) != 0 && hasOptics(player);
    }
    /**
     * Also needs bit 4 of Netrunning.flags to be clear.
     */
    public static boolean nightVision(Player player) {
        return (player.getData(PlayerData.CATALOGUE_FLAGS) & NIGHT_VISION_FLAG) != 0 && hasOptics(player)
                && (Netrunning.flags(player) & 4) == 0;
    }

    public static void toggleNightVision(Player player) {
        if (!Installing.canOperate(player) || !hasOptics(player)) return;
        // nightVision() reads CATALOGUE_FLAGS, which only flags() updates, so it still reports the
        // state before this toggle.
        clock(player, "night_vision", nightVision(player) ? 0 : Integer.MAX_VALUE);
        flags(player);
    }

    public static boolean hasOptics(Player player) {
        return KiroshiOptics.installed(player) != null;
    }

    /**
     * Returns false if the player cannot operate or the cooldown is running; in that case the
     * cooldown notice shows the remaining ticks.
     */
    public static boolean activateCamo(Player player) {
        if (!Installing.canOperate(player) || !Implant.OPTICAL_CAMO.active(player)) return false;
        if (state(player).clock("optical_camo_cooldown") > 0) {
            CooldownNotice.show(player, Implant.OPTICAL_CAMO.stack(),
                    state(player).clock("optical_camo_cooldown"));
            return false;
        }
        clock(player, "optical_camo", ImplantSettings.duration("optical_camo", 140));
        clock(player, "optical_camo_cooldown", QuantumTuner.duration(player,
                ImplantSettings.cooldown("optical_camo", 1000)));
        flags(player);
        // Written after the clocks so that earlier spot records become stale for this activation.
        player.getPersistentData().putLong(CAMO_SINCE, player.level().getGameTime());
        // Mobs within 64 blocks that already target the player, by getTarget or brain memory, are
        // passed to Netrunning.forget.
        var hunted = player.level().getEntitiesOfClass(
                Mob.class, player.getBoundingBox().inflate(64),
                mob -> hunting(mob, player));
        for (var mob : hunted)
            Netrunning.forget(mob); // Mobs already hunting the player lose track of it.
        ImplantCooldowns.fullyUsed(
                player,
                ResourceLocation.fromNamespaceAndPath("norlatix", "optical_camo"));
        return true;
    }

    public static void toggleScan(Player player) {
        if (!Installing.canOperate(player) || !hasOptics(player)) return;
        // scanning() still reflects the pre-toggle flags. When a scan is turned off, the
        // scan_after clock starts from the installed optic's effect_seconds.
        if (scanning(player)) clock(player, "scan_after",
                ImplantSettings.ticks(KiroshiOptics.installed(player).id, "effect_seconds", KiroshiOptics.AFTER_SCAN));
        // The flags are unchanged until flags() runs below, so this check sees the same state as
        // the one above.
        clock(player, "scan", scanning(player) ? 0 : Integer.MAX_VALUE);
        flags(player);
    }

    /**
     * Rebuilds the mask from clocks and implant presence, so an expired clock or a removed implant
     * clears its bit. It writes only on change.
     */
    private static void flags(Player player) {
        var value = (state(player).clock("optical_camo") > 0 && Implant.OPTICAL_CAMO.active(player) ? CAMO_FLAG : 0)
                | (state(player).clock("scan") > 0 && hasOptics(player) ? SCAN_FLAG : 0)
                | (state(player).clock("night_vision") > 0 && hasOptics(player)
                        ? NIGHT_VISION_FLAG
                        : 0);
        if (value != player.getData(PlayerData.CATALOGUE_FLAGS))
            player.setData(PlayerData.CATALOGUE_FLAGS, value);
    }
    /**
     * Clears effects tied to a removed implant, then refreshes flags.
     */
    public static void removed(Player player, Implant implant) {
        // Only the time field whose mode matches the removed implant and whose owner is this
        // player ends the Sandevistan.
        if ((implant == Implant.REFLEX_TUNER || implant == Implant.REVULSOR)
                && player instanceof ServerPlayer serverPlayer
                && Sandevistan.fields(player.level()).stream().anyMatch(field ->
                        field.owner().equals(player.getUUID())
                                && field.mode() == (implant == Implant.REVULSOR ? TimeField.REVULSOR : TimeField.REFLEX)))
            Sandevistan.deactivate(serverPlayer); // A removed reflex implant must not leave its time field active.
        if (implant == Implant.OPTICAL_CAMO) clock(player, "optical_camo", 0);
        if (implant == Implant.TYROSINE_INJECTOR) {
            player.setData(PlayerData.TYROSINE_TICKS, 0);
            player.setData(PlayerData.TYROSINE_STACKS, 0);
        }
        if (implant == Implant.TITANIUM_BONES) TitaniumBones.removed(player);
        if (KiroshiOptics.optic(implant)) {
            clock(player, "scan", 0); clock(player, "scan_after", 0); clock(player, "night_vision", 0);
        }
        // Rebuilds the state with an empty booster list and keeps clocks, debts and trauma.
        if (implant == Implant.UNIVERSAL_BOOSTER) state(player, new ImplantData(state(player).clocks(), List.of(), state(player).debts(), state(player).trauma()));
        flags(player);
    }

    @SubscribeEvent public static void tick(PlayerTickEvent.Post event) {
        var player = event.getEntity(); if (player.level().isClientSide() || !player.isAlive()) return;
        // Trims inventory implants once every 20 ticks.
        if (player.tickCount % 20 == 0) InventoryImplants.trim(player);
        // Payment is read from the state before tick(), so the amount due this tick is charged
        // after the state advances.
        var previous = state(player); var payment = previous.payment(); state(player, previous.tick());
        if (payment > 0 && !ZetatechBerserk.active(player)) {
            var before = player.getHealth();
            var absorption = Math.min(player.getAbsorptionAmount(), payment);
            player.setAbsorptionAmount(player.getAbsorptionAmount() - absorption); // Absorption pays first; the rest comes out of health.
            // Example: a payment of 3 with 1 absorption removes the absorption and then 2 health.
            // The result passes through ZetatechBerserk.protectedHealth.
            player.setHealth(ZetatechBerserk.protectedHealth(
                    player,
                    player.damageSources().generic(),
                    Math.max(0, player.getHealth() - payment + absorption)));
            // Sends the Painducer packet only when health actually fell.
            if (player.getHealth() < before && player instanceof ServerPlayer server)
                PainducerPackets.send(server);
            // A zero-health payment kills the player explicitly. Otherwise the reflex implants get
            // a chance to trigger on the lowered health.
            if (player.getHealth() <= 0) player.die(player.damageSources().generic());
            else triggerReflex(player);
        } if (!player.isAlive()) return; // The deferred payment may have killed the player.
        // Starts the blood pump below the health threshold, but only when it is available and not
        // already healing.
        if (Implant.BIOMONITOR.active(player)
                && player.getHealth() < player.getMaxHealth()
                        * ImplantSettings.stat("biomonitor",
                                "pump_health_threshold_fraction", 0.5D)
                && BloodPump.available(player) && BloodPump.state(player).healingTicks() == 0)
            BloodPump.activate(player, false);
        var fatigue = previous.clock("sprint_fatigue"); // Fatigue recovers one tick at a time instead of resetting when sprinting stops.
        // Fatigue is capped at the fatigue limit, matching the cap used in updateAttributes.
        clock(player, "sprint_fatigue", Implant.JENKINS_TENDONS.active(player) && player.isSprinting()
                ? Math.min(ImplantSettings.ticks("jenkins_tendons", "fatigue_seconds", 100), fatigue + 1)
                : Math.max(0, fatigue - 1));
        // Reapplying attributes and flags every tick turns effects off as soon as their clocks
        // expire.
        updateAttributes(player); flags(player); MovementImplants.tick(player);
    }
    /**
     * Respawn or dimension clones keep the state but drop whatever ImplantData marks as transient.
     */
    @SubscribeEvent public static void clone(PlayerEvent.Clone event) { state(event.getEntity(), state(event.getEntity()).clearTransient()); }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Scan and camo do not survive logout; night vision keeps its clock.
        var player = event.getEntity(); clock(player, "scan", 0); clock(player, "optical_camo", 0); flags(player);
    }

    @EventBusSubscriber(modid = "norlatix")
    public static final class TyrosineInjector {
        /**
         * 300 ticks, which is 15 seconds at 20 ticks per second; used as the default duration.
         */
        public static final int DURATION = 20 * 15;
        public static boolean boosted(Player player) {
            return Implant.TYROSINE_INJECTOR.active(player)
                    && player.getData(PlayerData.TYROSINE_TICKS) > 0;
        }
        /**
         * LOWEST priority plus the cancel check means a death prevented by Second Heart grants no
         * stack.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void killed(LivingDeathEvent event) {
            if (event.isCanceled()) return;
            var player = EnemyKills.credit(event);
            if (player == null || !Implant.TYROSINE_INJECTOR.active(player)) return;
            // Stacks are capped at the maximum (default 10). Every kill resets the timer to the
            // full duration, and the attributes are reapplied at once rather than on the next
            // tick.
            player.setData(PlayerData.TYROSINE_STACKS, Math.min(
                    ImplantSettings.istat("tyrosine_injector", "maximum_stacks", 10),
                    player.getData(PlayerData.TYROSINE_STACKS) + 1));
            player.setData(PlayerData.TYROSINE_TICKS, ImplantSettings.duration(
                    "tyrosine_injector", DURATION));
            updateAttributes(player);
        }
    }
}
