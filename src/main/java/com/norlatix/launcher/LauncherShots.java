/*
 * Sorts items into five ammo tiers, chooses which stack an arm launcher fires, and spawns the
 * matching projectile on the server. pick and fire both classify through tier, which rejects
 * blacklisted items and items no branch of fire can shoot. fire then branches on fire charge, wind
 * charge, metal nugget, Potato Cannon ammo, gun ammo or any ProjectileItem, and spends one item
 * only after its branch finishes. launch marks each spawned entity with a persistent tag that
 * holds the arm side. impact and hit read that tag to filter collisions and to hand damage to the
 * implant on the recorded arm.
 */
package com.norlatix.launcher;

import com.norlatix.compat.SableCompatibility;
import com.norlatix.compat.guns.GunAmmo;
import com.norlatix.config.NorlatixConfig;
import com.norlatix.config.ImplantSettings;
import com.norlatix.cyberware.ArmHardware;
import com.norlatix.cyberware.ArmImplant;
import com.norlatix.cyberware.ArmImplants;
import com.norlatix.cyberware.CyberwareItems;
import com.simibubi.create.AllEntityTypes;
import com.simibubi.create.api.equipment.potatoCannon.PotatoCannonProjectileType;
import com.simibubi.create.content.equipment.potatoCannon.PotatoProjectileEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.windcharge.WindCharge;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import org.joml.Vector3d;

/** Turns arm ammo into launched projectiles. */
@EventBusSubscriber(modid = "norlatix")
public final class LauncherShots {
    /**
     * Key in each shot's persistent data whose value is the arm's serialized name; hit parses it
     * back, and any entity carrying the key counts as a launcher shot.
     */
    public static final String TAG = "norlatix_launcher_shot";
    /**
     * Base speed for Potato Cannon ammo, multiplied by the ammo type's velocityMultiplier; the
     * nugget and wind speeds go straight to shoot.
     */
    public static final double POTATO_SPEED = 2.0;
    public static final double NUGGET_SPEED = 3.2;
    public static final double WIND_SPEED = 1.5;

    // Potato Cannon ammo is bucketed by its reload delay: up to QUICK_RELOAD
    // ticks is Tier I, up to SLOW_RELOAD is Tier II, and anything slower is Tier III.
    private static final int QUICK_RELOAD = 15;
    private static final int SLOW_RELOAD = 40;

    /** The five ammo classes this implant fires, ordered light to heavy. */
    public enum Tier {
        /**
         * Arguments are the config key for the cooldown, the fallback value passed to
         * ImplantSettings.ticks, the launch speed and the recoil strength.
         */
        ONE("cooldown_seconds", ProjectileLauncher.COOLDOWN, 3.0, 0.0),
        TWO("tier_2_cooldown_seconds", 20, 3.0, 0.0),
        THREE("tier_3_cooldown_seconds", 60, 2.5, 0.15),
        FOUR("tier_4_cooldown_seconds", 160, 3.0, 0.45),
        FIVE("tier_5_cooldown_seconds", 400, 4.0, 0.9);

        /**
         * Each tier owns the item tag norlatix:launcher_ammo/tier_N, so FOUR uses tier_4; number()
         * works here because the Enum constructor has already set the ordinal before this
         * initializer runs.
         */
        private final TagKey<Item> tag = ItemTags.create(
                ResourceLocation.fromNamespaceAndPath("norlatix", "launcher_ammo/tier_" + number()));
        private final String cooldownKey;
        private final int cooldown;
        /**
         * fire reads this only in the gun-ammo and thrown-item branches; nuggets, charges and
         * Potato Cannon ammo use their own speeds.
         */
        private final double speed;
        private final double recoil;

        Tier(String cooldownKey, int cooldown, double speed, double recoil) {
            this.cooldownKey = cooldownKey;
            this.cooldown = cooldown;
            this.speed = speed;
            this.recoil = recoil;
        }

        /**
         * One-based, so ONE gives 1.
         */
        public int number() {
            return ordinal() + 1;
        }

        /**
         * Read through ImplantSettings on each call, under the projectile_launch_system section,
         * with the constructor value as the fallback.
         */
        public int cooldown() {
            return ImplantSettings.ticks(
                    "projectile_launch_system",
                    cooldownKey,
                    cooldown);
        }

        /** Recoil strength of this tier. */
        public double recoil() {
            return recoil;
        }
    }

    /** The ammo tier an item fits, using one classifier for all shots. */
    public static Tier tier(Level level, ItemStack stack) {
        // An empty or blacklisted stack is rejected before any registry lookup.
        if (stack.isEmpty() || blocked(stack)) return null;
        PotatoCannonProjectileType potato = potato(level, stack);
        boolean gun = GunAmmo.supported(stack);
        // An item needs a branch in fire that can shoot it, so an item outside these four kinds
        // gets null even if it carries a tier tag.
        if (potato == null && !gun
                && !NuggetShot.nugget(stack)
                && !(stack.getItem() instanceof ProjectileItem)) return null;
        // Tier tags override automatic sorting; they are checked from ONE to FIVE, so an item
        // tagged for two tiers gets the lighter one.
        Tier listed = listed(stack);
        if (listed != null) return listed;
        if (potato != null) {
            // The bounds are inclusive: a reload of 15 ticks gives ONE, 30 gives TWO, and 41 gives
            // THREE.
            return potato.reloadTicks() <= QUICK_RELOAD ? Tier.ONE
                    : potato.reloadTicks() <= SLOW_RELOAD ? Tier.TWO : Tier.THREE;
        }
        // This is reached only by untagged items that are not Potato Cannon ammo. Gun ammo gives
        // FOUR; nuggets and other ProjectileItems give ONE.
        return gun ? Tier.FOUR : Tier.ONE;
    }

    /**
     * Matches the item against each blacklist entry in one of three forms: "#ns:path" is an item
     * tag, "ns:*" covers every item in a namespace, and any other string must equal the full item
     * id. A tag entry that fails to parse is skipped.
     */
    private static boolean blocked(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        for (String entry : NorlatixConfig.launcherBlacklist()) {
            if (entry.startsWith("#")) {
                ResourceLocation tag = ResourceLocation.tryParse(entry.substring(1));
                if (tag != null && stack.is(ItemTags.create(tag))) return true;
            } else if (entry.endsWith(":*")) {
                if (id.getNamespace().equals(entry.substring(0, entry.length() - 2))) return true;
            } else if (id.toString().equals(entry)) return true;
        }
        return false;
    }

    private static Tier listed(ItemStack stack) {
        for (Tier tier : Tier.values()) {
            if (stack.is(tier.tag)) return tier;
        }
        return null;
    }

    /**
     * Looks up the Create Potato Cannon projectile type registered for this item; returns null
     * when there is none.
     */
    private static PotatoCannonProjectileType potato(Level level, ItemStack stack) {
        return PotatoCannonProjectileType.getTypeForItem(level.registryAccess(), stack.getItem())
                .map(Holder::value)
                .orElse(null);
    }

    /** Prefer the held item; otherwise chance ties among the lightest shots. */
    public static ItemStack pick(Player player, HumanoidArm side) {
        // The item in the hand tied to this arm wins whenever it classifies at all, even if
        // lighter ammo sits in the inventory.
        ItemStack held = player.getItemInHand(ArmImplants.hand(player, side));
        if (tier(player.level(), held) != null) return held;

        Inventory inventory = player.getInventory();
        ArrayList<ItemStack> found = new ArrayList<>();
        Tier lightest = null;
        // Each strictly lighter tier clears the candidates, so found keeps only stacks of the
        // lightest tier seen. Slots holding TWO, ONE, THREE, ONE leave two ONE stacks, and one is
        // chosen at random.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            Tier tier = tier(player.level(), stack);
            if (tier == null) continue;
            if (lightest == null || tier.ordinal() < lightest.ordinal()) {
                lightest = tier;
                found.clear();
            }
            if (tier == lightest) found.add(stack);
        }
        // Returns EMPTY when nothing qualifies; fire then returns false because tier rejects empty
        // stacks.
        return found.isEmpty() ? ItemStack.EMPTY
                : found.get(player.getRandom().nextInt(found.size()));
    }

    /**
     * Fires one copy and spends inventory ammo only after every creation step
     * has succeeded. Creative instant-build keeps ammunition.
     */
    public static boolean fire(
            ServerLevel level,
            Player player,
            HumanoidArm side,
            ItemStack source,
            Vec3 muzzle,
            Vec3 direction) {
        // Classifying again means a stack that was emptied or blacklisted since pick is refused
        // before anything spawns.
        Tier tier = tier(level, source);
        if (tier == null) return false;
        // Spawned entities get a one-item copy; source shrinks only at the end, after every branch
        // has succeeded.
        ItemStack shot = source.copyWithCount(1);
        BlockPos at = BlockPos.containing(muzzle);

        // Fire and wind charges are built directly rather than through thrown, and they play their
        // own effects instead of report's.
        if (shot.is(Items.FIRE_CHARGE)) {
            LargeFireball fireball = new LargeFireball(level, player, direction, 1);
            fireball.setPos(muzzle);
            launch(level, fireball, side);
            level.playSound(null, at, SoundEvents.FIRECHARGE_USE,
                    SoundSource.PLAYERS, 0.65F, 0.85F);
            level.sendParticles(ParticleTypes.FLAME, muzzle.x, muzzle.y, muzzle.z,
                    6, 0.03, 0.03, 0.03, 0.025);
        } else if (shot.is(Items.WIND_CHARGE)) {
            WindCharge charge = new WindCharge(player, level, muzzle.x, muzzle.y, muzzle.z);
            charge.shoot(direction.x, direction.y, direction.z, (float) WIND_SPEED, 0.0F);
            launch(level, charge, side);
            level.playSound(null, at, SoundEvents.WIND_CHARGE_THROW,
                    SoundSource.PLAYERS, 0.6F, 0.8F);
        } else if (NuggetShot.nugget(shot)) {
            NuggetShot nugget = new NuggetShot(level, player, shot);
            nugget.setPos(muzzle);
            nugget.shoot(direction.x, direction.y, direction.z, (float) NUGGET_SPEED, 0.0F);
            launch(level, nugget, side);
            level.playSound(null, at, SoundEvents.CROSSBOW_SHOOT,
                    SoundSource.PLAYERS, 0.8F, 1.5F);
            level.sendParticles(ParticleTypes.SMOKE, muzzle.x, muzzle.y, muzzle.z,
                    3, 0.02, 0.02, 0.02, 0.01);
        } else if (potato(level, shot) != null) {
            PotatoCannonProjectileType type = potato(level, shot);
            // A split below 1 counts as 1. With more pellets, each one turns a random 0 to 2π
            // around the aim and tilts 4 to 10 degrees away from it.
            int split = Math.max(1, type.split());
            for (int i = 0; i < split; i++) {
                Vec3 path = split == 1 ? direction : spread(
                        direction,
                        player.getRandom().nextDouble() * Math.PI * 2.0,
                        Math.toRadians(4.0 + player.getRandom().nextDouble() * 6.0));
                PotatoProjectileEntity potato =
                        AllEntityTypes.POTATO_PROJECTILE.create(level);
                // If creation fails partway through a volley, the method returns false and no ammo
                // is spent, while pellets already added stay in the world.
                if (potato == null) return false;
                potato.setItem(shot);
                potato.setOwner(player);
                potato.setPos(muzzle);
                // A velocityMultiplier of 1.5 gives a speed of 2.0 × 1.5 = 3.0.
                potato.setDeltaMovement(path.scale(POTATO_SPEED * type.velocityMultiplier()));
                launch(level, potato, side);
            }
            // The launch sound plays once per volley, not once per pellet.
            PotatoProjectileEntity.playLaunchSound(
                    level, muzzle, type.soundPitch());
        } else {
            // Anything that reaches this branch passed tier's filter without being Potato Cannon
            // ammo or a nugget. If it is not gun ammo, it must be a ProjectileItem, so the cast in
            // thrown holds.
            Entity entity = GunAmmo.supported(shot)
                    ? GunAmmo.create(level, player, shot, muzzle, direction, tier.speed)
                    : thrown(level, player, shot, muzzle, direction, tier.speed);
            if (entity == null) return false;
            launch(level, entity, side);
            report(level, muzzle, tier);
        }

        // In creative instant-build mode the stack is never shrunk.
        if (!player.getAbilities().instabuild) source.shrink(1);
        return true;
    }

    private static Projectile thrown(
            ServerLevel level,
            Player player,
            ItemStack shot,
            Vec3 muzzle,
            Vec3 direction,
            double speed) {
        // asProjectile receives the axis closest to the aim; shoot then replaces the motion with
        // the exact direction at the tier speed.
        Projectile projectile = ((ProjectileItem) shot.getItem())
                .asProjectile(
                        level,
                        muzzle,
                        shot,
                        Direction.getNearest(direction.x, direction.y, direction.z));
        projectile.setOwner(player);
        projectile.shoot(direction.x, direction.y, direction.z, (float) speed, 0.0F);
        return projectile;
    }

    /**
     * Muzzle sound and particles grow heavier with the tier; tiers ONE and TWO share one effect.
     */
    private static void report(ServerLevel level, Vec3 muzzle, Tier tier) {
        BlockPos at = BlockPos.containing(muzzle);
        switch (tier) {
            case ONE, TWO -> {
                level.playSound(null, at, SoundEvents.CROSSBOW_SHOOT,
                        SoundSource.PLAYERS, 0.8F, 1.2F);
                level.sendParticles(ParticleTypes.SMOKE, muzzle.x, muzzle.y, muzzle.z,
                        3, 0.02, 0.02, 0.02, 0.01);
            }
            case THREE -> {
                level.playSound(null, at, SoundEvents.CROSSBOW_SHOOT,
                        SoundSource.PLAYERS, 1.0F, 0.6F);
                level.sendParticles(ParticleTypes.SMOKE, muzzle.x, muzzle.y, muzzle.z,
                        10, 0.05, 0.05, 0.05, 0.02);
            }
            case FOUR -> {
                level.playSound(null, at, SoundEvents.GENERIC_EXPLODE.value(),
                        SoundSource.PLAYERS, 0.7F, 1.5F);
                level.sendParticles(ParticleTypes.LARGE_SMOKE, muzzle.x, muzzle.y, muzzle.z,
                        10, 0.1, 0.1, 0.1, 0.03);
            }
            case FIVE -> {
                level.playSound(null, at, SoundEvents.GENERIC_EXPLODE.value(),
                        SoundSource.PLAYERS, 1.5F, 0.7F);
                level.sendParticles(ParticleTypes.EXPLOSION, muzzle.x, muzzle.y, muzzle.z,
                        1, 0.0, 0.0, 0.0, 0.0);
                level.sendParticles(ParticleTypes.LARGE_SMOKE, muzzle.x, muzzle.y, muzzle.z,
                        24, 0.2, 0.2, 0.2, 0.05);
            }
        }
    }

    private static void launch(ServerLevel level, Entity shot, HumanoidArm side) {
        // Writes the side tag before the entity enters the world, so impact and hit recognise it
        // from its first tick.
        shot.getPersistentData().putString(TAG, side.getSerializedName());
        level.addFreshEntity(shot);
    }

    static Vec3 spread(Vec3 direction, double around, double angle) {
        // side is perpendicular to both the aim and world up. When the aim is within about 18
        // degrees of vertical (|y| > 0.95), that cross product nearly vanishes, so the X axis is
        // used instead.
        Vec3 side = Math.abs(direction.y) > 0.95 ? new Vec3(1.0, 0.0, 0.0)
                : direction.cross(new Vec3(0.0, 1.0, 0.0)).normalize();
        // side and up span the plane across the aim, and off is the unit vector in that plane at
        // angle around.
        Vec3 up = side.cross(direction).normalize();
        Vec3 off = side.scale(Math.cos(around)).add(up.scale(Math.sin(around)));
        // Tilts the aim by angle toward off: angle 0 returns the aim itself, and π/2 returns off.
        return direction.scale(Math.cos(angle))
                .add(off.scale(Math.sin(angle)))
                .normalize();
    }

    public static boolean launcherShot(Entity entity) {
        // A null entity gives false.
        return entity != null && entity.getPersistentData().contains(TAG);
    }

    /** Converts a block hit inside a Sable sub-level into world coordinates. */
    public static Vec3 worldLocation(Level level, HitResult hit) {
        // Any hit that is not a block hit returns its location unchanged.
        if (hit.getType() != HitResult.Type.BLOCK
                || !(hit instanceof BlockHitResult block)) return hit.getLocation();
        // Only when Sable is loaded and the hit block lies inside a sub-level is the point moved
        // through that sub-level's logical pose into world space.
        SubLevel body = SableCompatibility.loaded()
                ? Sable.HELPER.getContaining(level, block.getBlockPos()) : null;
        if (body == null) return hit.getLocation();
        Vector3d p = body.logicalPose().transformPosition(new Vector3d(
                hit.getLocation().x,
                hit.getLocation().y,
                hit.getLocation().z), new Vector3d());
        return new Vec3(p.x, p.y, p.z);
    }

    @SubscribeEvent
    public static void impact(ProjectileImpactEvent event) {
        // Block hits pass through untouched; only entity hits are filtered.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) return;
        Projectile projectile = event.getProjectile();
        Entity target = hit.getEntity();
        if (!launcherShot(projectile)) return;
        // A launcher shot never hits its own owner.
        if (target == projectile.getOwner()) {
            event.setCanceled(true);
        } else if (target instanceof Projectile other
                && launcherShot(other)
                && other.getOwner() != null
                && other.getOwner() == projectile.getOwner()) {
            event.setCanceled(true);
        } else if (target instanceof LivingEntity living) {
            // Reset hurt immunity so this shot is not absorbed by an earlier hit.
            living.invulnerableTime = 0;
        }
    }

    @SubscribeEvent
    public static void hit(LivingDamageEvent.Post event) {
        // Runs after damage is applied and acts only when positive damage came from a launcher
        // shot that a player owns.
        DamageSource source = event.getSource();
        Entity shot = source.getDirectEntity();
        if (event.getNewDamage() <= 0.0F || !launcherShot(shot)
                || !(source.getEntity() instanceof Player player)) return;

        // Any tag value other than LEFT's serialized name, including a missing one, maps to RIGHT.
        HumanoidArm side = HumanoidArm.LEFT.getSerializedName()
                .equals(shot.getPersistentData().getString(TAG))
                        ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
        ArmImplant launcher = ArmImplants.get(player, side);
        // The on-hit effect fires only if that arm still holds the launch system when the hit
        // lands. The damage source is rebuilt with the player as the direct attacker.
        if (launcher.is(stack -> stack.is(CyberwareItems.PROJECTILE_LAUNCH_SYSTEM))) {
            ArmHardware.afterHit(
                    player, event.getEntity(), new DamageSource(source.typeHolder(), player),
                    launcher.item());
        }
    }
}
