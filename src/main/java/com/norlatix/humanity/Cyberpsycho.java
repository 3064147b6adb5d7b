/*
 * Runs a per-player cyberpsychosis effect on the server. Once the loss passed to tick reaches
 * HumanityRules.MAX, eligible nearby mobs get a disguise chosen by dimension and a firing
 * schedule. Their projectiles are simulated here and announced to the client by packet. Per-player
 * State in ACTIVE holds the schedules keyed by entity id and the shots in flight; tick is meant to
 * run once per server tick and calls aim before fly. The effect lasts until death, spectator mode
 * or end, and a dimension change clears schedules and shots.
 */
package com.norlatix.humanity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Cyberpsychosis: once Humanity loss reaches 100, nearby non-hostile mobs are shown to the player
 * as ranged mobs chosen by dimension, and fire projectiles at them that are simulated server-side.
 */
public final class Cyberpsycho {

    /**
     * hit looks both keys up with getHolderOrThrow, so these damage types must exist in the
     * level's registries or a hit throws.
     */
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("norlatix", "cyberpsychosis"));
    /**
     * Chosen over DAMAGE when the disguise's projectile is a small or large fireball.
     */
    public static final ResourceKey<DamageType> FIREBALL_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("norlatix", "cyberpsychosis_fireball"));

    /** Ticks a simulated projectile may fly before it is dropped. */
    public static final int MAX_FLIGHT_TICKS = 60;

    /**
     * Inflation of the player's box when collecting candidate shooters; each disguise's own range,
     * at most 16 in the pools here, is checked afterwards.
     */
    private static final double SEARCH_RADIUS = 16.0;
    /**
     * Added on every side of the player's box before the hit test, so a projectile passing within
     * 0.3 blocks still hits.
     */
    private static final double HIT_MARGIN = 0.3;
    /** Fraction of the player's height that shots are aimed at. */
    private static final double AIM_HEIGHT = 0.5;
    /**
     * Multiplied by a disguise's inaccuracy to give the triangular spread added to each axis of
     * the unit direction; e.g. inaccuracy 6 gives up to about ±0.103.
     */
    private static final double PROJECTILE_SPREAD = 0.0172275;
    private static final int FIREBALL_BURN_SECONDS = 5;

    /**
     * How a disguised mob looks and shoots: its rendered type, held weapon, projectile, sound,
     * damage, ballistics and firing schedule.
     */
    public record Disguise(EntityType<?> look, Item weapon, EntityType<?> projectile, SoundEvent sound,
            float damage, double speed, double inaccuracy, double range, int windup, int cooldown,
            int shots, int gap) {

        /**
         * Static fields initialize in textual order, and all() copies OVERWORLD and NETHER, so ALL
         * must stay last or all() would read null lists.
         */
        private static final List<Disguise> OVERWORLD = overworld();
        private static final List<Disguise> NETHER = nether();
        private static final List<Disguise> ALL = all();

        /**
         * The choice depends only on the mob's UUID hash and the pool size, so it stays fixed
         * while the pool does; e.g. a hash of -7 with two entries gives floorMod 1, the second
         * entry. The Nether uses NETHER, the End uses both pools, and any other dimension uses
         * OVERWORLD.
         */
        public static Disguise of(Entity entity) {
            ResourceKey<Level> dimension = entity.level().dimension();
            List<Disguise> pool = dimension == Level.NETHER ? NETHER
                    : dimension == Level.END ? ALL : OVERWORLD;
            return pool.get(Math.floorMod(entity.getUUID().hashCode(), pool.size()));
        }

        /**
         * Only selects the damage type; the large fireball does not set the player alight, as
         * ignites shows.
         */
        boolean fiery() {
            return projectile == EntityType.SMALL_FIREBALL || projectile == EntityType.FIREBALL;
        }

        boolean ignites() { return projectile == EntityType.SMALL_FIREBALL; }

        private static List<Disguise> all() {
            ArrayList<Disguise> all = new ArrayList<>(OVERWORLD);
            all.addAll(NETHER);
            return List.copyOf(all);
        }

        /**
         * Record order after damage is speed, inaccuracy, range, then windup, cooldown, shots and
         * gap in ticks; e.g. the skeleton waits 40 ticks, fires one arrow, then waits 60 between
         * arrows.
         */
        private static List<Disguise> overworld() {
            ArrayList<Disguise> all = new ArrayList<>(List.of(
                    new Disguise(EntityType.SKELETON, Items.BOW, EntityType.ARROW, SoundEvents.SKELETON_SHOOT,
                            4f, 1.6, 6f, 15, 40, 60, 1, 0),
                    new Disguise(EntityType.PILLAGER, Items.CROSSBOW, EntityType.ARROW,
                            SoundEvents.CROSSBOW_SHOOT, 4f, 1.6, 6f, 8, 45, 55, 1, 0)));
            EntityType<?> bolt = scorched("brass_bolt", BuiltInRegistries.ENTITY_TYPE);
            SoundEvent musket = scorched("item.blackpowder.fire", BuiltInRegistries.SOUND_EVENT);
            EntityType<?> redcoat = scorched("redcoat", BuiltInRegistries.ENTITY_TYPE);
            EntityType<?> blunderer = scorched("blunderer", BuiltInRegistries.ENTITY_TYPE);
            // The scguns entries join only if every looked-up type and sound exists, so this pool
            // has two or four entries; the blunderer's gap of 0 makes aim fire its 5 shots
            // together in one tick.
            if (bolt != null && musket != null && redcoat != null && blunderer != null) {
                all.addAll(List.of(
                        new Disguise(redcoat, Items.AIR, bolt, musket, 2f, 2.5, 0f, 15, 40, 40, 1, 0),
                        new Disguise(blunderer, Items.AIR, bolt, musket, 2f, 2.6, 11f, 15, 50, 50, 5, 0)));
            }
            return List.copyOf(all);
        }

        private static List<Disguise> nether() {
            // The blaze fires 3 shots 6 ticks apart and then waits 160; this pool holds three or
            // four entries.
            ArrayList<Disguise> all = new ArrayList<>(List.of(
                    new Disguise(EntityType.BLAZE, Items.AIR, EntityType.SMALL_FIREBALL,
                            SoundEvents.BLAZE_SHOOT, 5f, 1.0, 9f, 16, 60, 160, 3, 6),
                    new Disguise(EntityType.PIGLIN, Items.CROSSBOW, EntityType.ARROW,
                            SoundEvents.CROSSBOW_SHOOT, 4f, 1.6, 6f, 8, 45, 55, 1, 0),
                    new Disguise(EntityType.GHAST, Items.AIR, EntityType.FIREBALL,
                            SoundEvents.GHAST_SHOOT, 6f, 1.2, 2f, 16, 20, 60, 1, 0)));
            EntityType<?> bolt = scorched("brass_bolt", BuiltInRegistries.ENTITY_TYPE);
            SoundEvent smg = scorched("item.greaser_smg.fire", BuiltInRegistries.SOUND_EVENT);
            EntityType<?> hornlin = scorched("hornlin", BuiltInRegistries.ENTITY_TYPE);
            // Two shots 8 ticks apart, then a 30-tick wait.
            if (bolt != null && smg != null && hornlin != null) {
                all.add(new Disguise(hornlin, Items.AIR, bolt, smg, 2f, 1.7, 0.15, 15, 10, 30, 2, 8));
            }
            return List.copyOf(all);
        }

        /**
         * Returns null instead of throwing when the scguns entry is absent, which each caller
         * checks before adding a disguise.
         */
        private static <T> T scorched(String path, Registry<T> registry) {
            return registry.getOptional(ResourceLocation.fromNamespaceAndPath("scguns", path)).orElse(null);
        }
    }

    /** Result of one tick of projectile flight. */
    public record Flight(Vec3 end, boolean hit, boolean stopped) {}

    /** Whether a mob is shown in disguise: living, not an armor stand, not hostile, not a spectator. */
    public static boolean disguised(Entity entity) {
        return entity instanceof LivingEntity
                && !(entity instanceof ArmorStand)
                && !(entity instanceof Enemy)
                && entity.getType().getCategory() != MobCategory.MONSTER
                && !entity.isSpectator();
    }

    /**
     * Where a projectile ends up after one tick: blocks are clipped, and the player's box is
     * inflated by a small margin before checking for a hit.
     */
    public static Flight fly(Level level, Vec3 from, Vec3 velocity, AABB body) {
        // Blocks are clipped first so that the player's box is tested only against the shortened
        // segment, and a player behind a wall is not hit.
        Vec3 to = from.add(velocity);
        BlockHitResult block = level.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        boolean blocked = block.getType() != HitResult.Type.MISS;
        if (blocked) to = block.getLocation();
        Optional<Vec3> hit = body.inflate(HIT_MARGIN).clip(from, to);
        // stopped is true on a player hit or a block hit, so the caller drops the shot in either
        // case; a miss in open air keeps flying from to.
        return hit.isPresent() ? new Flight(hit.get(), true, true)
                : new Flight(to, false, blocked);
    }

    /** Firing schedule of one mob. */
    private static final class Aim {
        /**
         * Game time at which the next shot fires; left counts shots still owed in the current
         * burst.
         */
        long due;
        int left;

        Aim(long due, int left) {
            this.due = due;
            this.left = left;
        }
    }

    /**
     * position advances by the same velocity each tick, with no gravity or drag; origin stays
     * fixed as the damage source position, and age counts ticks toward MAX_FLIGHT_TICKS.
     */
    private static final class Shot {
        final Vec3 origin;
        final Vec3 velocity;
        final Disguise disguise;
        Vec3 position;
        int age;

        Shot(Vec3 origin, Vec3 velocity, Disguise disguise) {
            this.origin = origin;
            this.velocity = velocity;
            this.disguise = disguise;
            this.position = origin;
        }
    }

    /**
     * aim replaces aims with a new map each tick, so it is not final; shots is changed in place.
     */
    private static final class State {
        ResourceKey<Level> dimension;
        Map<Integer, Aim> aims = new HashMap<>();
        final List<Shot> shots = new ArrayList<>();

        State(ResourceKey<Level> dimension) {
            this.dimension = dimension;
        }
    }

    /**
     * An entry's presence is what active reports; it is added in tick and removed by end.
     */
    private static final Map<UUID, State> ACTIVE = new HashMap<>();

    static boolean active(Player p) {
        return ACTIVE.containsKey(p.getUUID());
    }

    static void end(Player p) {
        ACTIVE.remove(p.getUUID());
    }

    /**
     * One server tick of the effect; returns whether the player is still in it. It starts once
     * the loss reaches 100 and ends when the player dies or becomes a spectator.
     */
    static boolean tick(ServerPlayer p, double loss) {
        // Checked first, so death or spectator mode ends the effect whatever the loss.
        if (!p.isAlive() || p.isSpectator()) {
            end(p);
            return false;
        }
        State state = ACTIVE.get(p.getUUID());
        if (state == null) {
            // The threshold only gates the start; an existing state carries on even if the loss
            // later falls below MAX.
            if (loss < HumanityRules.MAX) return false;
            state = new State(p.level().dimension());
            ACTIVE.put(p.getUUID(), state);
        }
        // Aims and shots from another dimension are discarded.
        if (state.dimension != p.level().dimension()) {
            state.dimension = p.level().dimension();
            state.aims.clear();
            state.shots.clear();
        }
        // aim runs before fly, so shots fired this tick also move one step this tick.
        aim(p, state, p.level().getGameTime());
        fly(p, state);
        // Read back from ACTIVE rather than assumed, so an end made during aim or fly is reported.
        return active(p);
    }

    /**
     * Tracks mobs in range with line of sight, fires those whose aim is due, and drops aims of
     * mobs that are no longer eligible.
     */
    private static void aim(ServerPlayer p, State state, long now) {
        // Starting from an empty map drops schedules of mobs that left range, died or lost sight,
        // so a returning mob waits its windup again.
        HashMap<Integer, Aim> next = new HashMap<>();
        for (LivingEntity shooter : p.serverLevel().getEntitiesOfClass(LivingEntity.class,
                p.getBoundingBox().inflate(SEARCH_RADIUS),
                e -> e != p && e.isAlive() && disguised(e))) {
            Disguise disguise = Disguise.of(shooter);
            if (shooter.distanceToSqr(p) > disguise.range * disguise.range
                    || !shooter.hasLineOfSight(p)) {
                continue;
            }
            Aim aim = state.aims.get(shooter.getId());
            if (aim == null) {
                // A mob seen for the first time is only scheduled; it cannot fire until windup
                // ticks later.
                aim = new Aim(now + disguise.windup, disguise.shots);
            } else if (now >= aim.due) {
                // With gap 0 the whole burst fires at once, e.g. the blunderer's 5 pellets leave
                // left at 0 and reload with a 50-tick wait. Otherwise one shot per turn, e.g. a
                // blaze goes 3 to 2 and waits 6, and after its third shot resets to 3 and waits
                // 160.
                int pellets = disguise.gap == 0 ? disguise.shots : 1;
                for (int i = 0; i < pellets; i++) {
                    // Only the first pellet of a volley is flagged loud.
                    fire(p, state, shooter, disguise, i == 0);
                }
                aim.left -= pellets;
                // Within a burst wait the gap; after the last shot, reload and wait the cooldown.
                if (aim.left > 0) {
                    aim.due = now + disguise.gap;
                } else {
                    aim.left = disguise.shots;
                    aim.due = now + disguise.cooldown;
                }
            }
            next.put(shooter.getId(), aim);
        }
        state.aims = next;
    }

    /** Fires one projectile from the shooter's eyes at the player and tells the client. */
    private static void fire(ServerPlayer p, State state, LivingEntity shooter, Disguise disguise,
            boolean loud) {
        Vec3 origin = shooter.getEyePosition();
        // Aims from the shooter's eyes at the player's x and z and at AIM_HEIGHT of their height.
        Vec3 velocity = movementToShoot(new Vec3(p.getX(), p.getY(AIM_HEIGHT), p.getZ())
                .subtract(origin), disguise, p.getRandom());
        state.shots.add(new Shot(origin, velocity, disguise));
        HumanityPackets.send(p, new HumanityPackets.Shot(shooter.getId(), origin, velocity, loud));
    }

    private static Vec3 movementToShoot(Vec3 direction, Disguise disguise, RandomSource random) {
        // Normalizing first makes the distance irrelevant; noise is added before scaling, so the
        // final speed varies slightly around disguise.speed blocks per tick.
        return direction.normalize()
                .add(random.triangle(0, PROJECTILE_SPREAD * disguise.inaccuracy),
                        random.triangle(0, PROJECTILE_SPREAD * disguise.inaccuracy),
                        random.triangle(0, PROJECTILE_SPREAD * disguise.inaccuracy))
                .scale(disguise.speed);
    }

    /** Walks every pellet one tick, ending those which struck something or flew too long. */
    private static void fly(ServerPlayer p, State state) {
        // Each shot is tested against the player's current box; it is removed on any stop or after
        // 60 ticks, e.g. at most 96 blocks at speed 1.6.
        state.shots.removeIf(shot -> {
            Flight flight = fly(p.level(), shot.position, shot.velocity, p.getBoundingBox());
            shot.position = flight.end();
            // Once the player is dead no damage is dealt, though the shot still ends as usual.
            if (flight.hit() && p.isAlive()) hit(p, shot);
            return flight.stopped() || ++shot.age >= MAX_FLIGHT_TICKS;
        });
    }

    /**
     * The damage source is positioned at the shot's origin, not where it struck.
     */
    private static void hit(ServerPlayer p, Shot shot) {
        Disguise disguise = shot.disguise;
        DamageSource source = new DamageSource(p.level().registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(disguise.fiery() ? FIREBALL_DAMAGE : DAMAGE),
                shot.origin);
        if (!disguise.ignites()) {
            p.hurt(source, disguise.damage);
            return;
        }
        // Restore the previous burning if the damage was refused.
        int fire = p.getRemainingFireTicks();
        p.igniteForSeconds(FIREBALL_BURN_SECONDS);
        // hurt returns false when the damage is refused, e.g. while invulnerable, and the earlier
        // fire ticks are then put back.
        if (!p.hurt(source, disguise.damage)) p.setRemainingFireTicks(fire);
    }
}
