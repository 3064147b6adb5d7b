/*
 * Turns an item stack from one of several optionally loaded weapon mods into a launched projectile
 * entity. The mod-presence flags are read once when the class initialises. supported and create
 * check the mods in the same fixed order, so a stack two mods both accept is always built by the
 * first. create calls a nested class's create only after that class's supported has accepted the
 * stack. A LinkageError from any mod's classes makes supported answer false and create log and
 * return null. credited rewraps damage from an owned launcher shot so it names the shot and its
 * owner.
 */
package com.norlatix.compat.guns;

import com.atsuishio.superbwarfare.entity.projectile.CannonShellEntity;
import com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile;
import com.atsuishio.superbwarfare.entity.projectile.GunGrenadeEntity;
import com.atsuishio.superbwarfare.item.DispenserLaunchable;
import com.atsuishio.superbwarfare.item.projectile.AbstractProjectileDispenseBehavior;
import com.norlatix.launcher.LauncherShots;
import com.norlatix.mixin.compat.GunsmithingProjectileAccessor;
import com.norlatix.mixin.compat.SuperbLaunchAccessor;
import com.mojang.logging.LogUtils;
import com.mrcrayfish.guns.entity.ThrowableGrenadeEntity;
import com.mrcrayfish.guns.item.StunGrenadeItem;
import com.nukateam.ntgl.common.data.WeaponData;
import com.nukateam.ntgl.common.util.util.WeaponStateHelper;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.pojo.data.gun.ExplosionData;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.vicmatskiv.pointblank.entity.ProjectileLike;
import com.vicmatskiv.pointblank.item.AmmoItem;
import com.vicmatskiv.pointblank.item.ThrowableItem;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

import rbasamoyai.createbigcannons.index.CBCItems;
import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;
import rbasamoyai.createbigcannons.munitions.autocannon.AbstractAutocannonProjectile;
import rbasamoyai.createbigcannons.munitions.autocannon.AutocannonAmmoItem;
import rbasamoyai.createbigcannons.munitions.autocannon.AutocannonCartridgeItem;
import rbasamoyai.createbigcannons.munitions.autocannon.AutocannonRoundItem;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedProjectileBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;

import top.ribs.scguns.common.ProjectileManager;
import top.ribs.scguns.entity.projectile.ProjectileEntity;
import top.ribs.scguns.entity.throwable.ThrowableItemEntity;
import top.ribs.scguns.item.ChokeBombItem;
import top.ribs.scguns.item.GasGrenadeItem;
import top.ribs.scguns.item.GrenadeItem;
import top.ribs.scguns.item.GunItem;
import top.ribs.scguns.item.HellfireBombItem;
import top.ribs.scguns.item.NailBombItem;
import top.ribs.scguns.item.SwarmBombItem;

/**
 * Turns other mods' ammunition into shots for the launcher.
 *
 * <p>Each mod is its own nested class, only used when that mod is loaded; a
 * {@link LinkageError} from a mod whose classes changed is caught.
 */
public final class GunAmmo {

    /**
     * Used only to warn when a mod's classes fail to link while building a shot.
     */
    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Each flag below calls this once during class initialisation, so a mod's presence is fixed
     * for the life of the class.
     */
    private static boolean loaded(String mod) {
        return ModList.get().isLoaded(mod);
    }

    private static final boolean CANNONS = loaded("createbigcannons");

    private static final boolean SUPERB = loaded("superbwarfare");

    private static final boolean POINT_BLANK = loaded("pointblank");

    private static final boolean TACZ = loaded("tacz");

    private static final boolean SCORCHED = loaded("scguns");

    private static final boolean CRAYFISH = loaded("cgm");

    /**
     * Both ids are required because Gunsmithing shots are built through ntgl's weapon data, state
     * helper and projectile manager.
     */
    private static final boolean GUNSMITHING = loaded("cgs") && loaded("ntgl");

    /** Whether any loaded mod can turn {@code stack} into a shot. */
    public static boolean supported(ItemStack stack) {
        // Each && tests the flag first, so a nested class is only reached when its mod is loaded,
        // and the || chain stops at the first mod that accepts the stack.
        try {
            return (CANNONS && Cannons.supported(stack))
                    || (SUPERB && Superb.supported(stack))
                    || (POINT_BLANK && PointBlank.supported(stack))
                    || (TACZ && Tacz.supported(stack))
                    || (SCORCHED && Scorched.supported(stack))
                    || (CRAYFISH && Crayfish.supported(stack))
                    || (GUNSMITHING && Gunsmithing.supported(stack));
        } catch (LinkageError error) {
            // A mod whose classes no longer match is treated as supporting nothing, with no log
            // here.
            return false;
        }
    }

    /**
     * The shot {@code stack} becomes, or {@code null} when no loaded mod supports it or its mod
     * changed under us.
     */
    public static Entity create(
            ServerLevel level, Player player, ItemStack stack, Vec3 muzzle, Vec3 direction, double speed
    ) {
        try {
            // The order matches supported, so the mod that accepted the stack there is the one
            // that builds it here.
            if (CANNONS && Cannons.supported(stack)) {
                return Cannons.create(level, player, stack, muzzle, direction, speed);
            }
            if (SUPERB && Superb.supported(stack)) {
                return Superb.create(level, player, stack, muzzle, direction, speed);
            }
            if (POINT_BLANK && PointBlank.supported(stack)) {
                // Point Blank launches along the player's look target itself, so direction and
                // speed are not passed.
                return PointBlank.create(player, stack, muzzle);
            }
            if (TACZ && Tacz.supported(stack)) {
                // TacZ takes its speed from the gun's bullet data instead of the speed argument.
                return Tacz.create(level, player, stack, muzzle, direction);
            }
            if (SCORCHED && Scorched.supported(stack)) {
                return Scorched.create(level, player, stack, muzzle, direction, speed);
            }
            if (CRAYFISH && Crayfish.supported(stack)) {
                return Crayfish.create(level, player, stack, muzzle, direction, speed);
            }
            if (GUNSMITHING && Gunsmithing.supported(stack)) {
                // Gunsmithing keeps the speed its factory gives the shot and takes only the
                // direction.
                return Gunsmithing.create(level, player, stack, muzzle, direction);
            }
            // Reached when every loaded mod rejects the stack; the caller sees the same null as
            // for a link failure.
            return null;
        } catch (LinkageError error) {
            // The item and the error's stack trace are logged, and then null is returned as for an
            // unsupported stack.
            LOG.warn("Launcher can't fire {}: its mod changed", stack.getItem(), error);
            return null;
        }
    }

    /** For an owned launcher shot, a copy of {@code original} that names the shot's owner. */
    public static DamageSource credited(DamageSource original, Entity shot) {
        // Any source is returned unchanged unless LauncherShots accepts the entity, the entity is
        // a Projectile and it has an owner.
        if (!LauncherShots.launcherShot(shot) || !(shot instanceof Projectile projectile) || projectile.getOwner() == null) {
            return original;
        }
        // The shot becomes the direct entity and the owner the causing entity, while the damage
        // type stays that of original.
        return new Credited(original, shot, projectile.getOwner());
    }

    /**
     * A damage source naming the shot and its owner, answering tag checks as {@code original}
     * does.
     */
    private static final class Credited extends DamageSource {

        /**
         * Kept so that tag questions can be answered by the wrapped source.
         */
        private final DamageSource original;

        Credited(DamageSource original, Entity shot, Entity owner) {
            // Reuses original's damage type holder, so the type stays the same and only the two
            // entities change.
            super(original.typeHolder(), shot, owner);
            this.original = original;
        }

        /**
         * Delegating keeps tag-based checks giving the same answer they gave for the source before
         * it was wrapped.
         */
        @Override
        public boolean is(TagKey<DamageType> tag) {
            return original.is(tag);
        }
    }

    /** Create Big Cannons' autocannon rounds and big cannon projectiles. */
    private static final class Cannons {

        /** How long a launched autocannon round lives, in ticks. */
        static final int ROUND_LIFETIME = 60;

        /**
         * A cartridge counts only while it holds a projectile, so an empty cartridge is rejected.
         * A block item counts when its block is a ProjectileBlock.
         */
        static boolean supported(ItemStack stack) {
            var item = stack.getItem();
            if (item instanceof AutocannonCartridgeItem) {
                return AutocannonCartridgeItem.hasProjectile(stack);
            }
            return item instanceof AutocannonRoundItem
                    || item instanceof AutocannonAmmoItem
                    || item instanceof BlockItem block && block.getBlock() instanceof ProjectileBlock<?>;
        }

        /**
         * Builds the projectile from the stack, then gives it an owner, the muzzle position and a
         * velocity along direction.
         */
        static Entity create(
                ServerLevel level, Player player, ItemStack stack, Vec3 muzzle, Vec3 direction, double speed
        ) {
            // Round and ammo items go through round(). Every other stack takes the block branch.
            AbstractCannonProjectile shot;
            if (stack.getItem() instanceof AutocannonRoundItem round) {
                shot = round(round.getAutocannonProjectile(stack, level));
            } else if (stack.getItem() instanceof AutocannonAmmoItem ammo) {
                shot = round(ammo.getAutocannonProjectile(stack, level));
            } else {
                // The cast needs the stack to be a block item whose block is a ProjectileBlock.
                ProjectileBlock<?> block = (ProjectileBlock<?>) ((BlockItem) stack.getItem()).getBlock();
                shot = block.getProjectile(level, stack);
                // An unfuzed shell gets an impact fuze.
                if (shot instanceof FuzedBigCannonProjectile fuzed && FuzedProjectileBlock.getFuzeFromItemStack(stack).isEmpty()) {
                    // Only a fuzed projectile whose stack carries no fuze gets CBC's impact fuze.
                    // A fuze already set on the stack is kept.
                    fuzed.setFuze(CBCItems.IMPACT_FUZE.asStack());
                }
            }
            // The owner is set on every branch, so damage from the shot can be credited to the
            // player.
            shot.setOwner(player);
            // Marks the player as always untouchable for this shot, because it starts at the
            // player's muzzle.
            shot.addAlwaysUntouchableEntity(player);
            shot.setPos(muzzle);
            // Inaccuracy is 0, so no random spread is added to the aimed direction.
            shot.shoot(direction.x, direction.y, direction.z, (float) speed, 0.0F);
            return shot;
        }

        /** Marks an autocannon round as a tracer with a fixed lifetime. */
        static AbstractCannonProjectile round(AbstractAutocannonProjectile round) {
            // Every autocannon round fired this way becomes a tracer.
            round.setTracer(true);
            // At 20 ticks per second, 60 ticks is a three-second life.
            round.setLifetime(ROUND_LIFETIME);
            return round;
        }
    }

    /** Superb Warfare's launchable items, its 40mm grenade and its vehicle rounds. */
    private static final class Superb {

        /**
         * Matched by exact registry key, namespace and path both.
         */
        static final ResourceLocation GRENADE_40MM = ResourceLocation.fromNamespaceAndPath("superbwarfare", "grenade_40mm");

        /**
         * The direct-hit damage, the blast damage and the blast radius below are passed to the
         * GunGrenadeEntity built in create.
         */
        static final float GRENADE_DAMAGE = 300.0F;

        static final float GRENADE_EXPLOSION_DAMAGE = 150.0F;

        static final float GRENADE_RADIUS = 11.0F;

        /** A vehicle round's projectile entity and its damage figures. */
        record Round(String entity, float damage, float explosion, float radius) {
        }

        /** Vehicle ammunition items, by path, and the projectile each fires. */
        static final Map<String, Round> ROUNDS = Map.ofEntries(
                Map.entry("small_rocket", new Round("small_rocket", 80.0F, 40.0F, 5.0F)),
                Map.entry("small_shell_ap", new Round("small_cannon_shell", 35.0F, 10.0F, 3.0F)),
                Map.entry("small_shell_he", new Round("small_cannon_shell", 45.0F, 12.0F, 3.5F)),
                Map.entry("small_shell_gs", new Round("small_cannon_shell", 45.0F, 8.0F, 2.0F)),
                Map.entry("small_shell_aa", new Round("small_cannon_shell", 20.0F, 2.0F, 1.0F)),
                Map.entry("medium_shell_ap", new Round("small_cannon_shell", 60.0F, 80.0F, 6.0F)),
                Map.entry("medium_shell_he", new Round("small_cannon_shell", 60.0F, 80.0F, 6.0F)),
                Map.entry("medium_shell_gs", new Round("small_cannon_shell", 60.0F, 80.0F, 6.0F)),
                Map.entry("medium_shell_aa", new Round("small_cannon_shell", 60.0F, 80.0F, 6.0F)),
                Map.entry("large_shell_he", new Round("cannon_shell", 300.0F, 200.0F, 11.0F)),
                Map.entry("large_shell_ap", new Round("cannon_shell", 700.0F, 80.0F, 4.0F)),
                Map.entry("large_shell_cm", new Round("cannon_shell", 470.0F, 125.0F, 3.7F)),
                Map.entry("large_shell_wp", new Round("cannon_shell", 470.0F, 125.0F, 3.7F)),
                Map.entry("javelin_missile", new Round("javelin_missile", 650.0F, 120.0F, 9.0F)),
                Map.entry("medium_anti_air_missile", new Round("ru_9m336_missile", 260.0F, 90.0F, 6.0F)),
                Map.entry("medium_anti_ground_missile", new Round("wire_guide_missile", 600.0F, 60.0F, 8.0F)),
                Map.entry("large_anti_ground_missile", new Round("agm_65", 1100.0F, 180.0F, 12.0F)),
                Map.entry("small_aerial_bomb", new Round("sc_50", 0.0F, 160.0F, 10.0F)),
                Map.entry("medium_aerial_bomb", new Round("sc_250", 0.0F, 700.0F, 24.0F)),
                Map.entry("large_aerial_bomb", new Round("bor_57", 0.0F, 2200.0F, 42.0F)),
                Map.entry("swarm_drone", new Round("swarm_drone", 0.0F, 150.0F, 5.0F))
        );

        /** The vehicle round for a Superb Warfare item, or {@code null}. */
        static Round round(ItemStack stack) {
            // The registry key of the stack's item, which round looks up by namespace and path.
            ResourceLocation item = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // Only items in the superbwarfare namespace are looked up, so another mod's item with
            // a path such as "small_rocket" gives null.
            return item.getNamespace().equals("superbwarfare") ? ROUNDS.get(item.getPath()) : null;
        }

        /** A projectile launch behaviour, the 40mm grenade, or a listed vehicle round. */
        static boolean supported(ItemStack stack) {
            // && binds tighter than ||, so this reads as (launchable with a projectile dispense
            // behaviour) or the 40mm grenade or a listed vehicle round.
            return stack.getItem() instanceof DispenserLaunchable launchable
                    && launchable.getLaunchBehavior() instanceof AbstractProjectileDispenseBehavior
                    || BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(GRENADE_40MM)
                    || round(stack) != null;
        }

        /** The round's projectile entity, given its damage and blast. */
        static Projectile vehicleRound(ServerLevel level, ItemStack stack) {
            Round round = round(stack);
            // The entity id shares the superbwarfare namespace. The cast below needs the created
            // entity to be a FastThrowableProjectile.
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("superbwarfare", round.entity()));
            // Requires the stack to have a ROUNDS entry; create calls this only after round(stack)
            // returned one.
            FastThrowableProjectile shot = (FastThrowableProjectile) type.create(level);
            shot.setDamage(round.damage());
            shot.setExplosionDamage(round.explosion());
            shot.setExplosionRadius(round.radius());
            if (shot instanceof CannonShellEntity cannon) {
                String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
                // The shell type is the path's suffix after its last underscore, upper-cased. For
                // example, "large_shell_ap" gives "ap", which becomes AP. valueOf throws
                // IllegalArgumentException for a suffix that names no constant.
                cannon.setType(CannonShellEntity.Type.valueOf(path.substring(path.lastIndexOf('_') + 1).toUpperCase(Locale.ROOT)));
            }
            return shot;
        }

        static Entity create(
                ServerLevel level, Player player, ItemStack stack, Vec3 muzzle, Vec3 direction, double speed
        ) {
            Projectile shot;
            // Vehicle rounds are tested first, so a listed item is fired as a vehicle round even
            // if it is also launchable.
            if (round(stack) != null) {
                shot = vehicleRound(level, stack);
            } else if (stack.getItem() instanceof DispenserLaunchable launchable) {
                // The accessor on the launch behaviour builds the projectile the dispenser
                // behaviour would, from the level, muzzle and stack.
                shot = ((SuperbLaunchAccessor) launchable.getLaunchBehavior()).chrome$projectile(level, muzzle, stack);
            } else {
                // Only the 40mm grenade is left here, and it is built with the fixed figures
                // above.
                shot = new GunGrenadeEntity(player, level, GRENADE_DAMAGE, GRENADE_EXPLOSION_DAMAGE, GRENADE_RADIUS);
            }
            // Owner, position and aim are applied in the same way to all three kinds of shot.
            shot.setOwner(player);
            shot.setPos(muzzle);
            shot.shoot(direction.x, direction.y, direction.z, (float) speed, 0.0F);
            return shot;
        }
    }

    /** Point Blank's loadable ammunition and throwables. */
    private static final class PointBlank {

        /** An ammo item that has a projectile, or any throwable. */
        static boolean supported(ItemStack stack) {
            // Ammo counts only when isHasProjectile is true. Any ThrowableItem is accepted.
            return stack.getItem() instanceof AmmoItem ammo && ammo.isHasProjectile()
                    || stack.getItem() instanceof ThrowableItem;
        }

        static Entity create(Player player, ItemStack stack, Vec3 muzzle) {
            // The projectile is created at the muzzle coordinates, through the ammo item or the
            // throwable item.
            ProjectileLike shot = stack.getItem() instanceof AmmoItem ammo
                    ? ammo.createProjectile(player, muzzle.x, muzzle.y, muzzle.z)
                    : ((ThrowableItem) stack.getItem()).createProjectile(player, muzzle.x, muzzle.y, muzzle.z);
            // The launch direction comes from the player's look target, not from the direction the
            // launcher passed in.
            shot.launchAtLookTarget(player, 0.0, 0L);
            // The cast needs the ProjectileLike to be an entity.
            return (Entity) shot;
        }
    }

    /**
     * TacZ ammunition fired by a gun whose bullets explode. The shot is built as if fired by the
     * first such gun that uses the ammo.
     */
    private static final class Tacz {

        /** TacZ bullet speed is per second; a shot's velocity is per tick. */
        static final float TICKS_PER_SECOND = 20.0F;

        /**
         * The first gun that fires {@code stack}'s ammo as exploding bullets, or {@code null}.
         */
        static Map.Entry<ResourceLocation, CommonGunIndex> gun(ItemStack stack) {
            // A stack that isn't TacZ ammo gives null at once.
            IAmmo ammo = IAmmo.getIAmmoOrNull(stack);
            if (ammo == null) {
                return null;
            }
            ResourceLocation id = ammo.getAmmoId(stack);
            // The first match in the index's iteration order wins when several exploding guns use
            // the same ammo id.
            for (Map.Entry<ResourceLocation, CommonGunIndex> gun : TimelessAPI.getAllCommonGunIndex()) {
                GunData data = gun.getValue().getGunData();
                ExplosionData explosion = data.getBulletData().getExplosionData();
                // A gun qualifies only when it uses this ammo id and its bullets have explosion
                // data with exploding switched on.
                if (id.equals(data.getAmmoId()) && explosion != null && explosion.isExplode()) {
                    return gun;
                }
            }
            return null;
        }

        static boolean supported(ItemStack stack) {
            // Each call repeats the full search over all gun indexes.
            return gun(stack) != null;
        }

        static Entity create(ServerLevel level, Player player, ItemStack stack, Vec3 muzzle, Vec3 direction) {
            // The search runs again, and it is not null because supported accepted the stack
            // before create was called.
            var gun = gun(stack);
            GunData data = gun.getValue().getGunData();
            // A new gun stack carrying the matched gun's id, built with the level's registry
            // access.
            ItemStack weapon = GunItemBuilder.create().setId(gun.getKey()).build(level.registryAccess());
            IGunOperator operator = IGunOperator.fromLivingEntity(player);
            // The operator's current cache, saved here so it can be restored after the bullet is
            // built.
            AttachmentCacheProperty previous = operator.getCacheProperty();

            // The bullet reads the operator's attachment cache, so give it one for this gun while
            // the bullet is built and restore the previous one afterwards.
            AttachmentCacheProperty cache = new AttachmentCacheProperty();
            // The cache is evaluated for the newly built weapon stack and that gun's data.
            cache.eval(weapon, data);
            operator.updateCacheProperty(cache);
            EntityKineticBullet bullet;
            try {
                bullet = new EntityKineticBullet(
                        level,
                        player,
                        weapon,
                        data.getAmmoId(),
                        gun.getKey(),
                        false,
                        data,
                        data.getBulletData()
                );
            } finally {
                // Restoring in finally puts the player's own cache back even if the bullet
                // constructor throws.
                operator.updateCacheProperty(previous);
            }
            bullet.setPos(muzzle);
            // For example, a bullet speed of 100 per second becomes 100 / 20 = 5 per tick.
            bullet.shoot(direction.x, direction.y, direction.z, data.getBulletData().getSpeed() / TICKS_PER_SECOND, 0.0F);
            return bullet;
        }
    }

    /**
     * Scorched Guns: a round is shot as the gun that uses it would, a grenade is thrown by its
     * item.
     */
    private static final class Scorched {

        /** A thrown grenade's fuse, in ticks. */
        static final int FUSE = 40;

        /** The charge passed to grenades that take one. */
        static final float FULL_CHARGE = 1.0F;

        /**
         * The ammo item a gun must use to fire {@code stack}: the rocket itself, or the HE
         * grenade round for any grenade round; {@code null} otherwise.
         */
        static Item loaded(ItemStack stack) {
            // Only items in the scguns namespace can map to a gun's ammo.
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (!id.getNamespace().equals("scguns")) {
                return null;
            }
            // Every grenade round maps to the HE round, so a gun loading HE rounds fires them. For
            // example, "fire_grenade_round" finds that gun, while the shot's factory is still
            // chosen by the stack's own id.
            return switch (id.getPath()) {
                // A rocket is its own ammo item.
                case "rocket" -> stack.getItem();
                case "he_grenade_round", "fire_grenade_round", "gas_grenade_round", "bouncy_grenade_round" ->
                        BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("scguns", "he_grenade_round"));
                default -> null;
            };
        }

        /**
         * Lists the six item classes that create throws by hand instead of shooting through a gun.
         */
        static boolean thrown(Item item) {
            return item instanceof GrenadeItem
                    || item instanceof GasGrenadeItem
                    || item instanceof NailBombItem
                    || item instanceof SwarmBombItem
                    || item instanceof ChokeBombItem
                    || item instanceof HellfireBombItem;
        }

        static boolean supported(ItemStack stack) {
            return thrown(stack.getItem()) || loaded(stack) != null;
        }

        /**
         * Every grenade gets the same 40-tick fuse. The gas grenade and the choke bomb also take
         * the full charge.
         */
        static ThrowableItemEntity grenade(ServerLevel level, Player player, Item item) {
            return switch (item) {
                case GrenadeItem _item -> _item.create(level, player, FUSE);
                case GasGrenadeItem _item -> _item.create(level, player, FUSE, FULL_CHARGE);
                case NailBombItem _item -> _item.create(level, player, FUSE);
                case SwarmBombItem _item -> _item.create(level, player, FUSE);
                case ChokeBombItem _item -> _item.create(level, player, FUSE, FULL_CHARGE);
                case HellfireBombItem _item -> _item.create(level, player, FUSE);
                // Only reachable for an item that thrown rejects, and create never passes one.
                default -> throw new IllegalArgumentException(item.toString());
            };
        }

        static Entity create(ServerLevel level, Player player, ItemStack stack, Vec3 muzzle, Vec3 direction, double speed) {
            // Throwables are tested first, so they never take the gun search below.
            if (thrown(stack.getItem())) {
                ThrowableItemEntity grenade = grenade(level, player, stack.getItem());
                grenade.setPos(muzzle);
                grenade.shoot(direction.x, direction.y, direction.z, (float) speed, 0.0F);
                return grenade;
            }
            Item loaded = loaded(stack);
            // The first GunItem in registry iteration order whose projectile item is the mapped
            // ammo is used.
            for (Item item : BuiltInRegistries.ITEM) {
                if (!(item instanceof GunItem gun) || gun.getGun().getProjectile().getItem() != loaded) {
                    continue;
                }
                // A new stack of that gun, which gives the factory a weapon and its modified gun
                // data.
                ItemStack weapon = new ItemStack(gun);
                ProjectileEntity shot = ProjectileManager.getInstance()
                        .getFactory(BuiltInRegistries.ITEM.getKey(stack.getItem()))
                        .create(level, player, weapon, gun, gun.getModifiedGun(weapon));
                shot.setWeapon(weapon);
                shot.setItem(stack);
                shot.setPos(muzzle);
                // Velocity is direction scaled by the projectile's configured speed, and the
                // launcher's speed argument is not used.
                shot.setDeltaMovement(direction.scale(shot.getProjectile().getSpeed()));
                // The velocity was set directly instead of through shoot, so the heading is
                // recomputed from it here.
                shot.updateHeading();
                return shot;
            }
            // No registered gun uses this ammo, and the null passes straight back to the caller.
            return null;
        }
    }

    /**
     * Crayfish's Gun Mod: stun grenades are thrown; the missile and grenade items are shot as the
     * gun that uses them would.
     */
    private static final class Crayfish {

        /**
         * A stun grenade's fuse, in ticks.
         */
        static final int FUSE = 40;

        /** Item paths shot through the gun that uses them. */
        static final Set<String> LAUNCHED = Set.of("missile", "grenade");

        /**
         * Only the "missile" and "grenade" paths in the cgm namespace count.
         */
        static boolean launched(ItemStack stack) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            return id.getNamespace().equals("cgm") && LAUNCHED.contains(id.getPath());
        }

        static boolean supported(ItemStack stack) {
            return stack.getItem() instanceof StunGrenadeItem || launched(stack);
        }

        static Entity create(ServerLevel level, Player player, ItemStack stack, Vec3 muzzle, Vec3 direction, double speed) {
            // Stun grenades are thrown with the 40-tick fuse and aimed with the launcher's speed.
            if (stack.getItem() instanceof StunGrenadeItem stun) {
                ThrowableGrenadeEntity grenade = stun.create(level, player, FUSE);
                grenade.setPos(muzzle);
                grenade.shoot(direction.x, direction.y, direction.z, (float) speed, 0.0F);
                return grenade;
            }
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            for (Item item : BuiltInRegistries.ITEM) {
                // Compares the stack's registry id with the id of the item the gun uses as its
                // projectile, and takes the first gun in registry order that matches.
                if (!(item instanceof com.mrcrayfish.guns.item.GunItem gun)
                        || !id.equals(gun.getGun().getProjectile().getItem())) {
                    continue;
                }
                ItemStack weapon = new ItemStack(gun);
                // The factory is chosen by the stack's id. It builds the shot from a new gun stack
                // and that gun's modified data.
                com.mrcrayfish.guns.entity.ProjectileEntity shot = com.mrcrayfish.guns.common.ProjectileManager.getInstance()
                        .getFactory(id)
                        .create(level, player, weapon, gun, gun.getModifiedGun(weapon));
                shot.setWeapon(weapon);
                shot.setItem(stack);
                shot.setPos(muzzle);
                // Speed comes from the gun's projectile settings, as in the Scorched branch.
                shot.setDeltaMovement(direction.scale(shot.getProjectile().getSpeed()));
                shot.updateHeading();
                return shot;
            }
            // Null when no registered gun fires this item.
            return null;
        }
    }

    /**
     * Create: Gunsmithing rockets, shot as if from its launcher with that rocket loaded.
     */
    private static final class Gunsmithing {

        /**
         * The launcher item whose weapon data the rockets are fired from.
         */
        static final ResourceLocation LAUNCHER = ResourceLocation.fromNamespaceAndPath("cgs", "launcher");

        /**
         * Only these two rocket ids are accepted.
         */
        static final Set<ResourceLocation> ROCKETS = Set.of(
                ResourceLocation.fromNamespaceAndPath("cgs", "rocket"),
                ResourceLocation.fromNamespaceAndPath("cgs", "rocket_small")
        );

        static boolean supported(ItemStack stack) {
            return ROCKETS.contains(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        }

        static Entity create(ServerLevel level, Player player, ItemStack stack, Vec3 muzzle, Vec3 direction) {
            // Weapon data for a new launcher stack, held by the player.
            WeaponData data = new WeaponData(new ItemStack(BuiltInRegistries.ITEM.get(LAUNCHER)), player);
            // Setting the rocket's id as the current ammo makes the factory build that rocket's
            // projectile.
            WeaponStateHelper.setCurrentAmmo(data, BuiltInRegistries.ITEM.getKey(stack.getItem()));

            // Keep the speed the factory gave the shot, only aim it along the launcher's direction.
            com.nukateam.ntgl.common.foundation.entity.ProjectileEntity shot = com.nukateam.ntgl.common.util.managers.ProjectileManager.getInstance()
                    .getFactory(data).create(level, data);
            shot.setPos(muzzle);
            // Reuses the length of the factory's velocity. For example, a velocity of (3, 0, 4)
            // has length 5, so the shot moves at direction × 5.
            shot.setDeltaMovement(direction.scale(shot.getDeltaMovement().length()));
            ((GunsmithingProjectileAccessor) shot).chrome$updateHeading();
            return shot;
        }
    }

    /**
     * Only holds static members and is never instantiated.
     */
    private GunAmmo() {
    }
}
