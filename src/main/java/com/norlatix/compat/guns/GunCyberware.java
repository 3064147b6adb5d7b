/*
 * Links third-party gun mods to the implants, testing guns by class only for mods found loaded
 * when the class initializes. Each mod's fire event is cancelled when canFire refuses; spread and
 * recoil are scaled where a mod exposes them. A reload that starts empty and then finishes stores
 * Microgenerator charges on the gun, paired through RELOADS. The caller of fired() must publish
 * the returned Shot with current(shot) before the round spawns and clear it afterwards, so spawn
 * listeners can copy its charges onto the projectile. On impact, shock turns those charges into
 * lightning bolts.
 */
package com.norlatix.compat.guns;

import com.norlatix.body.OneHanded;
import com.norlatix.config.ImplantSettings;
import com.norlatix.cyberware.HardwareHands;
import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.ImplantEffects;
import com.norlatix.cyberware.ZetatechBerserk;
import com.nukateam.ntgl.common.foundation.event.ProjectileSpreadEvent;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IGun;
import com.vicmatskiv.pointblank.item.GunItem;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Gun-mod compatibility layer. Guns are matched by class per loaded mod and reached through
 * each mod's own events: implants can block a shot, scale recoil and spread, load Microgenerator
 * charges on a reload from empty and discharge them as lightning where the round lands.
 */
@EventBusSubscriber(modid = "norlatix")
public final class GunCyberware {

    /** Persistent-data key for the Microgenerator charges carried by a projectile. */
    public static final String CHARGE = "norlatix_microgenerator";

    /** Persistent-data key marking a projectile fired as a charged-tech shot. */
    public static final String TECH = "norlatix_charged_tech";

    /**
     * The shot being fired on this thread. The projectile spawned during its fire event is
     * tagged with its charges.
     */
    public static final class Shot {
        /**
         * Spawn listeners compare a projectile's owner or shooter to this player by reference, so
         * only the firing player's rounds are tagged.
         */
        public final Player player;
        /**
         * attach moves this onto the first matching projectile and zeroes it, so a shot that
         * spawns several projectiles gives the charges to only one of them.
         */
        private float charge;
        /**
         * Cleared by attach after the first matching projectile, like charge.
         */
        private boolean tech;

        /**
         * Shots come only from fired(), so their charges always come from the gun's stored
         * component.
         */
        private Shot(Player player, float charge) {
            this.player = player;
            this.charge = charge;
        }
    }

    /**
     * Per thread, so a shot published during a fire event on one thread is not seen by listeners
     * on another.
     */
    private static final ThreadLocal<Shot> CURRENT = new ThreadLocal<>();

    // Nesting depth of hits that count as firearm damage regardless of damage type.
    private static final ThreadLocal<Integer> HIT_DEPTH = ThreadLocal.withInitial(() -> 0);

    // Reloads in flight, keyed by the gun stack so the finishing event can find the ammo count
    // from the start; weak, so abandoned stacks leave nothing behind.
    private static final Map<ItemStack, Reload> RELOADS = new WeakHashMap<>();

    // Players whose own discharge is underway.
    private static final Set<Player> DISCHARGING =
            Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * The player who began the reload and the gun's ammo count at that moment; reloadFinished
     * needs the same player and a count of 0.
     */
    private record Reload(Player player, int before) {}

    /**
     * Used only to initialize the flags below, so mods are checked once, when the class
     * initializes.
     */
    private static boolean loaded(String id) {
        return ModList.get().isLoaded(id);
    }

    /**
     * Each flag is tested before the matching instanceof in gun(), so a mod's item type is only
     * tested when that mod is present.
     */
    private static final boolean POINT_BLANK = loaded("pointblank");
    private static final boolean TACZ = loaded("tacz");
    private static final boolean SUPERB = loaded("superbwarfare");
    private static final boolean SCORCHED = loaded("scguns");
    private static final boolean CRAYFISH = loaded("cgm");
    private static final boolean NTGL = loaded("ntgl");
    private static final boolean ARTIFICE = loaded("irons_artifice");

    /**
     * True when at least one of the seven supported gun mods is loaded.
     */
    public static boolean available() {
        return POINT_BLANK || TACZ || SUPERB || SCORCHED || CRAYFISH || NTGL || ARTIFICE;
    }

    /** Whether the stack is a gun from one of the loaded gun mods. */
    public static boolean gun(ItemStack stack) {
        Item item = stack.getItem();

        // Checks run in a fixed order and the first match returns true; a stack matching none,
        // including an empty one, gives false.
        if (POINT_BLANK && item instanceof GunItem) return true;
        if (TACZ && item instanceof IGun) return true;
        if (SUPERB && item instanceof com.atsuishio.superbwarfare.item.gun.GunItem) return true;
        if (SCORCHED && item instanceof top.ribs.scguns.item.GunItem) return true;
        if (CRAYFISH && item instanceof com.mrcrayfish.guns.item.GunItem) return true;
        if (NTGL && item instanceof com.nukateam.ntgl.common.foundation.item.interfaces.IWeapon) return true;
        if (ARTIFICE && item instanceof io.redspace.irons_artifice.item.GunItem) return true;

        return false;
    }

    /**
     * Either hand counts.
     */
    public static boolean holdingGun(Player player) {
        return gun(player.getMainHandItem()) || gun(player.getOffhandItem());
    }

    /**
     * Whether a shot may leave: ranged attacks must be allowed by the berserk implant and the
     * hand must not be locked.
     */
    public static boolean canFire(Player player, InteractionHand hand) {
        // Both conditions must hold; either one alone blocks the shot.
        return ZetatechBerserk.rangedAllowed(player) && !HardwareHands.locked(player, hand);
    }

    public static boolean canFireSlot(Player player, int slot) {
        // Slot 40 is the offhand's index in the vanilla player inventory; every other index is
        // treated as the main hand.
        return canFire(player, slot == 40 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
    }

    /** The recoil multiplier from the player's implants. */
    public static double recoil(Player player) {
        // Factors multiply. With both implants active and default settings, 0.75 × 0.65 = 0.4875,
        // so recoil drops to under half.
        double damp = 1.0;
        if (Implant.SHOCK_ABSORBER.active(player)) {
            damp *= ImplantSettings.stat("shock_absorber", "recoil_multiplier", 0.75);
        }
        if (Implant.IMMOVABLE_FORCE.active(player)) {
            damp *= ImplantSettings.stat("immovable_force", "recoil_multiplier", 0.65);
        }
        return damp;
    }

    /** The spread multiplier from the player's implants. */
    public static double spread(Player player) {
        // Only Immovable Force affects spread; without it the multiplier is exactly 1.0, a no-op.
        return Implant.IMMOVABLE_FORCE.active(player)
                ? ImplantSettings.stat("immovable_force", "spread_multiplier", 0.75) : 1.0;
    }

    /** The food exhaustion a fired round costs the shooter. */
    public static float shotExhaustion(Player player) {
        // 0.1 is the base cost per round; attackExhaustion turns it into the final amount for this
        // player.
        return ImplantEffects.attackExhaustion(player, 0.1F);
    }

    public static void reloadStarted(Player player, ItemStack gun, int loaded) {
        // Only the server records a start, so a reload finishing on the client finds no entry and
        // loads nothing. A second start for the same stack replaces the earlier entry.
        if (!player.level().isClientSide()) {
            RELOADS.put(gun, new Reload(player, loaded));
        }
    }

    /**
     * A reload from empty by the same player with the Microgenerator active loads the gun with
     * charges, no more than the configured maximum or the rounds loaded.
     */
    public static void reloadFinished(Player player, ItemStack gun, int loaded) {
        // The entry is removed before any check, so a rejected reload still clears its record.
        // Example: started at 0 rounds and finished with 30 loaded under the default maximum of 5
        // gives 5 charges; finishing with 3 loaded gives 3.
        Reload was = RELOADS.remove(gun);
        if (was == null || was.player != player || was.before != 0 || loaded <= 0) return;
        if (!Implant.MICROGENERATOR.active(player)) return;

        // Overwrites any charges already on the gun rather than adding to them.
        gun.set(GunComponents.MICROGENERATOR.get(),
                Math.min(ImplantSettings.istat("microgenerator", "maximum_charges", 5), loaded));
    }

    public static int charge(ItemStack gun) {
        // Missing component reads as 0. The clamp is a fixed 5, so a configured maximum above 5
        // still yields at most 5 charges from a gun.
        return Math.clamp(gun.getOrDefault(GunComponents.MICROGENERATOR.get(), 0), 0, 5);
    }

    /**
     * Records a fired round on the server: takes the gun's charges off it, charges the shooter's
     * food exhaustion and returns the shot carrying the charges if the Microgenerator is active.
     * On the client the shot carries nothing.
     */
    public static Shot fired(Player player, ItemStack gun) {
        // The client gets an empty shot and leaves the gun's component and the player's food
        // untouched.
        if (player.level().isClientSide()) return new Shot(player, 0);

        int charges = charge(gun);
        // The charges leave the gun even when the Microgenerator is off at firing time; the shot
        // then carries 0, so they are not kept.
        if (charges > 0) gun.remove(GunComponents.MICROGENERATOR.get());

        // Charged once per call, whether or not the shot carries charges.
        player.causeFoodExhaustion(shotExhaustion(player));

        return new Shot(player, Implant.MICROGENERATOR.active(player) ? charges : 0);
    }

    /** As {@link #fired(Player, ItemStack)}, marking whether the shot is a charged-tech shot. */
    public static Shot fired(Player player, ItemStack gun, boolean tech) {
        // The tech flag is set after the base fired() call, so client shots can carry it too, with
        // no charges.
        Shot shot = fired(player, gun);
        shot.tech = tech;
        return shot;
    }

    public static Shot current() {
        return CURRENT.get();
    }

    /**
     * Passing null removes the entry, so the thread keeps no reference to the last shot or its
     * player.
     */
    public static void current(Shot shot) {
        if (shot == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(shot);
        }
    }

    /** Opens a window in which all damage counts as firearm damage. */
    public static void enterHit() {
        // A counter rather than a flag: nested enter/leave pairs keep the window open until the
        // outermost leaveHit.
        HIT_DEPTH.set(HIT_DEPTH.get() + 1);
    }

    public static void leaveHit() {
        int depth = HIT_DEPTH.get() - 1;
        // Reaching zero removes the value. An extra leaveHit past zero also lands here, so the
        // depth never stays negative.
        if (depth <= 0) {
            HIT_DEPTH.remove();
        } else {
            HIT_DEPTH.set(depth);
        }
    }

    /** Firearm damage while a hit window is open, by damage type name otherwise. */
    public static boolean firearmDamage(DamageSource source) {
        // Inside a window every source counts, whatever its type.
        if (HIT_DEPTH.get() > 0) return true;

        Optional<ResourceKey<DamageType>> key = source.typeHolder().unwrapKey();
        // A damage type with no registry key cannot be named, so it never counts as firearm damage
        // outside a window.
        if (key.isEmpty()) return false;

        String modid = key.get().location().getNamespace();
        String name = key.get().location().getPath();

        // TACZ matches any path containing "bullet"; the next three mods need the exact path
        // "bullet".
        if (modid.equals("tacz") && name.contains("bullet")) return true;
        if ((modid.equals("scguns") || modid.equals("cgm") || modid.equals("irons_artifice"))
                && name.equals("bullet")) return true;
        if (modid.equals("ntgl") && (name.equals("bullet") || name.equals("energy"))) return true;
        // Superb Warfare counts any path starting with "gunfire", plus the two laser types.
        if (modid.equals("superbwarfare")
                && (name.startsWith("gunfire") || name.equals("laser") || name.equals("laser_headshot")))
            return true;

        return false;
    }

    /** Tags a round with its shot's charges and carries over a charged-tech claim. */
    public static void attach(Shot shot, Entity projectile) {
        // Charges are written once and zeroed on the shot, so later projectiles of the same shot
        // carry none.
        if (shot != null && shot.charge > 0) {
            projectile.getPersistentData().putFloat(CHARGE, shot.charge);
            shot.charge = 0;
        }
        if (shot != null && shot.tech) {
            projectile.getPersistentData().putBoolean(TECH, true);
            shot.tech = false;
        }
    }

    /** Tags a spawned projectile with the current shot, if its owner is the shot's player. */
    @SubscribeEvent
    public static void spawned(EntityJoinLevelEvent event) {
        // Server only; non-projectile entities are ignored.
        if (event.getLevel().isClientSide()
                || !(event.getEntity() instanceof Projectile projectile)) return;

        // Only the shot's own player's projectiles are tagged; with no published shot nothing
        // happens.
        if (current() == null || projectile.getOwner() != current().player) return;

        attach(current(), projectile);
    }

    /** Spends the charges riding on the round at its impact point and removes them from it. */
    public static void impact(Entity projectile, Player shooter, Vec3 point) {
        // getFloat gives 0 when the key is absent, so an untagged round reaches shock with 0 and
        // nothing is struck.
        float carried = projectile.getPersistentData().getFloat(CHARGE);
        // Removing the tag means a round that reports more than one impact discharges only the
        // first time.
        projectile.getPersistentData().remove(CHARGE);

        shock(shooter, point, carried);
    }

    /**
     * An impact that carries no round: the current shot's own charges, spent where it lands.
     */
    public static void impactCurrent(Vec3 point) {
        // With no shot published nothing happens.
        Shot shot = current();
        if (shot == null) return;

        float carried = shot.charge;
        // Zeroed before shock, so a second call for the same shot finds nothing to spend.
        shot.charge = 0;

        shock(shot.player, point, carried);
    }

    /** Calls down one lightning bolt per charge at the point, up to the configured maximum. */
    private static void shock(Player owner, Vec3 point, float charges) {
        if (charges <= 0) return;

        // Lightning can only be spawned in a server level; elsewhere the charges are dropped.
        if (!(owner.level() instanceof ServerLevel level)) return;
        // Re-checked at impact: if the Microgenerator was turned off after firing, nothing is
        // struck.
        if (!Implant.MICROGENERATOR.active(owner)) return;
        // add returns false when the owner is already present, so a nested discharge for the same
        // owner does nothing while bolts are being spawned.
        if (!DISCHARGING.add(owner)) return;

        try {
            // Bolt count is the charges truncated to int, clamped to 1..maximum. For example 3.0
            // gives 3 bolts, 7 with maximum 5 gives 5, and 0.5 gives 1. The maximum must be at
            // least 1, since Math.clamp throws when its lower bound exceeds its upper. The bound
            // is re-read every iteration.
            for (int i = 0; i < Math.clamp((int) charges, 1,
                    ImplantSettings.istat("microgenerator", "maximum_charges", 5)); i++) {

                LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
                // A failed create skips that bolt; the loop still counts it.
                if (bolt == null) continue;

                bolt.moveTo(point);
                // Only a server player can be set as the bolt's cause; otherwise the bolt has
                // none.
                if (owner instanceof ServerPlayer sp) bolt.setCause(sp);
                level.addFreshEntity(bolt);
            }
        } finally {
            // Runs even if spawning throws, so the owner is never left blocked from later
            // discharges.
            DISCHARGING.remove(owner);
        }
    }

    /**
     * TACZ is hooked only for the fire gate, always checking the main hand.
     */
    public static final class Tacz {
        public static void register() {
            // High priority lets the cancel land before normal-priority listeners see the shot.
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, Tacz::round);
        }

        /** Cancels the shot when the player may not fire. */
        private static void round(GunFireEvent event) {
            if (event.getShooter() instanceof Player player
                    && !GunCyberware.canFire(player, InteractionHand.MAIN_HAND)) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Hooks Scorched Guns for the fire gate, tagging its spawned rounds, and discharge on impact.
     */
    public static final class Scorched {
        public static void register() {
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, Scorched::fire);
            NeoForge.EVENT_BUS.addListener(Scorched::spawn);
            // Lowest priority runs after other listeners. Registered this way, a hit cancelled by
            // one of them is not delivered here.
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, Scorched::hit);
        }

        private static void fire(top.ribs.scguns.event.GunFireEvent.Pre event) {
            Player player = event.getEntity();
            // A null from OneHanded.resolve for the main hand cancels the shot, as does a refusal
            // from canFire.
            if (OneHanded.resolve(player, InteractionHand.MAIN_HAND) == null
                    || !GunCyberware.canFire(player, InteractionHand.MAIN_HAND)) {
                event.setCanceled(true);
            }
        }

        /**
         * Matches the mod's own projectile type by its getShooter. If the generic spawned listener
         * also tags the same entity, the charge is already zero there, so nothing is written
         * twice.
         */
        private static void spawn(EntityJoinLevelEvent event) {
            Shot shot = GunCyberware.current();
            if (event.getLevel().isClientSide() || shot == null) return;
            if (!(event.getEntity() instanceof top.ribs.scguns.entity.projectile.ProjectileEntity round)) return;
            if (round.getShooter() != shot.player) return;

            GunCyberware.attach(shot, round);
        }

        private static void hit(top.ribs.scguns.event.GunProjectileHitEvent event) {
            top.ribs.scguns.entity.projectile.ProjectileEntity round = event.getProjectile();
            var ray = event.getRayTrace();
            // Server only; a ray that hit nothing spends nothing.
            if (round.level().isClientSide()
                    || ray.getType() == net.minecraft.world.phys.HitResult.Type.MISS) return;

            if (round.getShooter() instanceof Player shooter) {
                // Strikes at the ray's hit location, not at the entity's position.
                GunCyberware.impact(round, shooter, ray.getLocation());
            }
        }
    }

    /**
     * Same three hooks as Scorched, against Crayfish's gun, projectile and hit events.
     */
    public static final class Crayfish {
        public static void register() {
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, Crayfish::fire);
            NeoForge.EVENT_BUS.addListener(Crayfish::spawn);
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, Crayfish::hit);
        }

        private static void fire(com.mrcrayfish.guns.event.GunFireEvent.Pre event) {
            Player player = event.getEntity();
            // Cancels under the same two conditions as Scorched's fire gate.
            if (OneHanded.resolve(player, InteractionHand.MAIN_HAND) == null
                    || !GunCyberware.canFire(player, InteractionHand.MAIN_HAND)) {
                event.setCanceled(true);
            }
        }

        private static void spawn(EntityJoinLevelEvent event) {
            Shot shot = GunCyberware.current();
            if (event.getLevel().isClientSide() || shot == null) return;
            if (!(event.getEntity() instanceof com.mrcrayfish.guns.entity.ProjectileEntity round)) return;
            // Only the published shot's player's rounds are tagged.
            if (round.getShooter() != shot.player) return;

            GunCyberware.attach(shot, round);
        }

        private static void hit(com.mrcrayfish.guns.event.GunProjectileHitEvent event) {
            com.mrcrayfish.guns.entity.ProjectileEntity round = event.getProjectile();
            var ray = event.getRayTrace();
            // Skips client-side hits and rays that hit nothing.
            if (round.level().isClientSide()
                    || ray.getType() == net.minecraft.world.phys.HitResult.Type.MISS) return;

            if (round.getShooter() instanceof Player shooter) {
                GunCyberware.impact(round, shooter, ray.getLocation());
            }
        }
    }

    /**
     * For NTGL, the fire gate uses the hand the event reports, and the hooks also cover spread and
     * reload pairing.
     */
    public static final class Gunsmithing {
        public static void register() {
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, Gunsmithing::fire);
            NeoForge.EVENT_BUS.addListener(Gunsmithing::spread);
            NeoForge.EVENT_BUS.addListener(Gunsmithing::reloading);
            NeoForge.EVENT_BUS.addListener(Gunsmithing::reloaded);
            NeoForge.EVENT_BUS.addListener(Gunsmithing::spawn);
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, Gunsmithing::hit);
        }

        private static void fire(com.nukateam.ntgl.common.event.GunFireEvent.Pre event) {
            if (event.getEntity() instanceof Player player
                    && !GunCyberware.canFire(player, event.getHand())) {
                event.setCanceled(true);
            }
        }

        private static void spread(ProjectileSpreadEvent event) {
            if (event.getWeaponData().wielder instanceof Player player) {
                // Example: a spread of 2.0 with Immovable Force at default settings becomes 2.0 ×
                // 0.75 = 1.5.
                event.setSpread(event.getSpread() * (float) GunCyberware.spread(player));
            }
        }

        private static void reloading(com.nukateam.ntgl.common.event.GunReloadEvent.Pre event) {
            var data = event.getData();
            if (data.wielder instanceof Player player) {
                // Records the ammo count at the start of the reload; a count of 0 here is what
                // lets the finish load charges.
                GunCyberware.reloadStarted(player, data.weapon, com.nukateam.ntgl.common.util.util.WeaponStateHelper.getAmmoCount(data));
            }
        }

        private static void reloaded(com.nukateam.ntgl.common.event.GunReloadEvent.Post event) {
            var data = event.getData();
            if (data.wielder instanceof Player player) {
                // The count after reloading caps how many charges are loaded.
                GunCyberware.reloadFinished(player, data.weapon, com.nukateam.ntgl.common.util.util.WeaponStateHelper.getAmmoCount(data));
            }
        }

        private static void spawn(EntityJoinLevelEvent event) {
            Shot shot = GunCyberware.current();
            if (event.getLevel().isClientSide() || shot == null) return;
            if (!(event.getEntity() instanceof com.nukateam.ntgl.common.foundation.entity.ProjectileEntity round)) return;
            // Only rounds shot by the published shot's player are tagged.
            if (round.getShooter() != shot.player) return;

            GunCyberware.attach(shot, round);
        }

        private static void hit(com.nukateam.ntgl.common.event.GunProjectileHitEvent event) {
            com.nukateam.ntgl.common.foundation.entity.ProjectileEntity round = event.getProjectile();
            var ray = event.getRayTrace();
            // Skips client-side hits and rays that hit nothing.
            if (round.level().isClientSide()
                    || ray.getType() == net.minecraft.world.phys.HitResult.Type.MISS) return;

            if (round.getShooter() instanceof Player shooter) {
                GunCyberware.impact(round, shooter, ray.getLocation());
            }
        }
    }

    /**
     * For Iron's Artifice, recoil and spread are scaled while the shot profile is composed, not
     * through a spread event.
     */
    public static final class Artifice {
        public static void register() {
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, Artifice::fire);
            NeoForge.EVENT_BUS.addListener(Artifice::compose);
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, Artifice::hit);
        }

        private static void fire(io.redspace.irons_artifice.api.GunAboutToShootEvent event) {
            if (event.getEntity() instanceof Player player
                    && !GunCyberware.canFire(player, InteractionHand.MAIN_HAND)) {
                event.setCanceled(true);
            }
        }

        private static void compose(io.redspace.irons_artifice.api.ComposeShotEvent event) {
            if (!(event.getEntity() instanceof Player player)) return;

            // The recoil multiplier is applied to the camera recoil component.
            scale(event.getShotProfile(), io.redspace.irons_artifice.data.ShotComponents.CAMERA_RECOIL_MULTIPLIER, recoil(player));
            scale(event.getShotProfile(), io.redspace.irons_artifice.data.ShotComponents.SPREAD, spread(player));
        }

        private static void scale(io.redspace.irons_artifice.gun.ShotProfile shot,
                                  io.redspace.irons_artifice.data.ComponentType<io.redspace.irons_artifice.data.Value> value,
                                  double fraction) {
            // A multiplier of exactly 1.0 adds no modifier.
            if (fraction == 1.0) return;

            // The amount is passed as fraction - 1.0; for example 0.75 becomes -0.25.
            shot.modifyValue(value, new io.redspace.irons_artifice.data.ValueModifier(fraction - 1.0,
                    io.redspace.irons_artifice.data.ValueModifier.Operation.MULTIPLY_TOTAL,
                    io.redspace.irons_artifice.data.ValueModifier.Type.BENEFICIAL));
        }

        private static void hit(io.redspace.irons_artifice.api.BulletImpactEvent event) {
            io.redspace.irons_artifice.entity.Bullet bullet = event.getBullet();
            var ray = event.getRayTraceResult();
            if (bullet.level().isClientSide()
                    || ray.getType() == net.minecraft.world.phys.HitResult.Type.MISS) return;

            // This mod's bullet is found through getOwner, not a getShooter method.
            if (bullet.getOwner() instanceof Player shooter) {
                GunCyberware.impact(bullet, shooter, ray.getLocation());
            }
        }
    }
}
