/*
 * Runs the cyberdeck on the server. A cast checks the deck, its programs, the target and the RAM,
 * then either starts a breach or queues an Upload in UPLOADS, keyed by caster. Each player tick
 * counts down only the head of that caster's queue and lands it through apply or the device hacks.
 * Effects that last are kept per entity in HACKS and expire in the server tick, which also drives
 * lures, rampages and Contagion blasts. After each change, sync writes the HACK_FLAGS bits that
 * usable and other systems read, and the event handlers use HACKS to change damage, targeting and
 * item use.
 */
package com.norlatix.netrunning;

import com.norlatix.body.BodyDamage;
import com.norlatix.body.BodyPart;
import com.norlatix.config.ImplantSettings;
import com.norlatix.config.NorlatixConfig;
import com.norlatix.cyberware.CooldownNotice;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.ImplantCategory;
import com.norlatix.cyberware.ImplantCooldowns;
import com.norlatix.cyberware.ImplantEffects;
import com.norlatix.cyberware.Installing;
import com.norlatix.cyberware.PlayerData;
import com.norlatix.cyberware.SandevistanImplant;
import com.norlatix.cyberware.TrueDamage;
import com.norlatix.humanity.Humanity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The cyberdeck: its RAM and programs, casting quickhacks on entities and devices, their uploads,
 * the effects they leave on their targets, and the hack flags that other parts read (bit 1 locks
 * movement, bit 4 switches cyberware off).
 */
@EventBusSubscriber(modid = "norlatix")
public final class Netrunning {
    /** Entities that Short Circuit hits harder. */
    public static final TagKey<EntityType<?>> MECHANICAL = TagKey.create(Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("norlatix", "mechanical"));

    /** At most this many uploads wait for one target. */
    private static final int QUEUE = 4;
    /** How far from the viewpoint a target may be. */
    private static final double RANGE = 34;
    /**
     * Damage figures before the critical roll in hurt: Short Circuit on a mechanical entity deals
     * 6 × 1.5 = 9, and a critical caster turns that into 9 × 1.5 = 13.5.
     */
    private static final float SHORT_CIRCUIT_DAMAGE = 6, MECHANICAL_MULTIPLIER = 1.5F, CRITICAL_MULTIPLIER = 1.5F;
    /**
     * Synapse Burnout deals BURNOUT_DAMAGE plus BURNOUT_RAM_DAMAGE scaled by the share of the
     * caster's RAM spent; OVERLOAD_DAMAGE hits at the fifth Malfunction stack, and CONTAGION_BLAST
     * is dealt to each entity near an infected one that catches fire.
     */
    private static final float BURNOUT_DAMAGE = 8, BURNOUT_RAM_DAMAGE = 12, OVERLOAD_DAMAGE = 8, CONTAGION_BLAST = 6;
    /**
     * All values here are ticks except MALFUNCTION_STACKS: EMP_TICKS is the Short Circuit effect
     * on players, CONTROL_EXTENSION is added to running control hacks, and KILL_OVERCLOCK is added
     * to Overclock when Burnout kills.
     */
    private static final int EMP_TICKS = 40, CONTROL_EXTENSION = 40, KILL_OVERCLOCK = 60, MALFUNCTION_STACKS = 5;
    /**
     * CONTAGION_SPREAD caps how many neighbours one cast infects, and BLACKWALL_SPREAD caps the
     * jumps after the first Blackwall landing.
     */
    private static final int CONTAGION_SPREAD = 4, BLACKWALL_SPREAD = 3, BACKLASH_DAMAGE = 2;
    /**
     * Each range inflates a bounding box, so the search covers a cube around the entity, not a
     * sphere.
     */
    private static final double SPREAD_RANGE = 8, BACKUP_RANGE = 30, RAMPAGE_RANGE = 16;
    /**
     * Passed to ImplantCooldowns.fullyUsed when Overclock runs out by itself in tick.
     */
    private static final ResourceLocation OVERCLOCK_TIMER = ResourceLocation.fromNamespaceAndPath("norlatix", "cyberdeck_overclock");

    /** A quickhack uploading to an entity or a device; the readouts use its hack, remaining and total. */
    public static final class Upload {
        /**
         * Each Upload targets either an entity or a device, never both: entity casts leave device
         * null, and device casts leave target null.
         */
        public final Quickhack hack;
        public final int total;
        public int remaining;
        final Entity target;
        final BlockPos device;
        final int ram, spread;

        Upload(Quickhack hack, int total, Entity target, BlockPos device, int ram, int spread) {
            this.hack = hack;
            // Clamped to at least 1, so a Blackwall jump whose halved total rounds down to 0 still
            // takes one tick; with remaining 1 the upload lands on the first player tick after it
            // is queued.
            this.total = this.remaining = Math.max(1, total);
            this.target = target;
            this.device = device;
            this.ram = ram;
            // ram is the price of this upload before any boss multiplier, and the next Blackwall
            // jump's price is built from it; spread counts how many jumps came before this one.
            this.spread = spread;
        }

        /**
         * Checked again on every tick while this is the head of the queue, so an upload whose
         * caster lost deck use, whose device stopped qualifying, or whose target left the level,
         * died or moved out of range is dropped without landing.
         */
        boolean valid(ServerPlayer caster) {
            if (!usable(caster)) return false;
            if (device != null) return caster.level().isLoaded(device) && DeviceHacks.applicable(caster.level(), device, hack);
            // Checking the level first keeps targetAllowed from measuring distance to an entity in
            // another dimension.
            return target.level() == caster.level() && targetAllowed(caster, target);
        }
    }

    /** A hack running on an entity: its caster, ticks left (negative until death), stacks, and a lure's way. */
    private static final class Effect {
        /**
         * The caster UUID is overwritten by each new cast, so the latest caster gets the credit.
         * ticks counts down while positive, and -1 marks an effect that lasts until death. stacks
         * holds Malfunction's count, or the 0/1/2 hit mark for rebooted optics. origin and goal
         * are set only for Bait on mobs.
         */
        UUID caster;
        int ticks, stacks;
        Vec3 origin, goal;
    }

    /**
     * Both maps have weak keys, so a player or entity that is no longer referenced drops out even
     * if no handler removes it.
     */
    private static final Map<Player, List<Upload>> UPLOADS = new WeakHashMap<>();
    /**
     * Each entity maps to an EnumMap of its running hacks, so it holds at most one Effect per
     * hack, and a repeat cast refreshes that Effect.
     */
    private static final Map<Entity, Map<Quickhack, Effect>> HACKS = new WeakHashMap<>();
    /** When each boss last took a lethal hack. */
    private static final Map<Entity, Long> LETHAL = new WeakHashMap<>();
    /** True while System Collapse kills, so the death goes unannounced. */
    private static boolean silent;

    // --- deck state and gating ---

    public static DeckState state(Player p) {
        // The deck's state is an immutable value: every change in this class builds a new
        // DeckState and stores it back with the setter below.
        return p.getData(PlayerData.CYBERDECK);
    }

    public static void state(Player p, DeckState state) {
        p.setData(PlayerData.CYBERDECK, state);
    }

    public static boolean installed(Player p) {
        return SandevistanImplant.has(p, CyberwareItems.CYBERDECK);
    }

    /** Installed, seen through optics, in a working body, and not switched off by a hack. */
    public static boolean usable(Player p) {
        // Bit 4 is set by sync on any entity carrying Short Circuit or Malfunction, so a player
        // hit by either cannot use their own deck until the effect ends.
        return installed(p) && ImplantEffects.hasOptics(p) && ImplantEffects.functional(p, ImplantCategory.OPERATING_SYSTEM)
                && (flags(p) & 4) == 0;
    }

    /** The deck is in, but there are no optics to aim it with. */
    public static boolean needsOptics(Player p) {
        return installed(p) && !ImplantEffects.hasOptics(p);
    }

    public static int maximum(Player p) {
        return NetrunnerImplants.maximum(p);
    }

    public static double available(Player p) {
        return state(p).available(maximum(p));
    }

    public static int flags(Entity e) {
        // Entities that were never hacked have no attachment and read as 0, with no flags set.
        return e.hasData(PlayerData.HACK_FLAGS) ? e.getData(PlayerData.HACK_FLAGS) : 0;
    }

    /** Ticks until the player's cyberware works again; negative while it stays off until death. */
    public static int disabledTicks(Player p) {
        // Combines both hacks that set bit 4: if either lasts until death the result is -1,
        // otherwise the longer one wins, so Malfunction at 30 ticks and Short Circuit at 10 give
        // 30.
        int ticks = 0;
        for (Quickhack hack : new Quickhack[]{Quickhack.CYBERWARE_MALFUNCTION, Quickhack.SHORT_CIRCUIT}) {
            Effect h = get(p, hack);
            if (h != null && h.ticks < 0) return -1;
            if (h != null) ticks = Math.max(ticks, h.ticks);
        }
        return ticks;
    }

    public static boolean silentDeath() {
        // Read by code outside this class while a System Collapse kill is in progress.
        return silent;
    }

    public static void message(Player p, String key) {
        // The message shows on the action bar, and its key is appended to a shared prefix, for
        // example "no_ram".
        p.displayClientMessage(Component.translatable("message.norlatix.netrunning." + key), true);
    }

    // --- costs and targets ---

    public static int uploadTicks(Player p, Quickhack hack) {
        // Upload speed divides the base time: 40 base ticks at speed 1.5 give 26.67, which rounds
        // to 27; the result is never below 1 tick.
        return Math.max(1, (int) Math.round(hack.uploadTicks() / NetrunnerImplants.uploadSpeed(p)));
    }

    public static int cost(ServerPlayer p, Quickhack hack) {
        // The player is not used; the price is the hack's base RAM. The boss markup comes from the
        // overload below.
        return hack.ram();
    }

    /** Lethal hacks cost more against a boss. */
    public static int cost(int base, Entity target, Quickhack hack) {
        // Only the four lethal hacks are marked up, with rounding up: a base of 10 with a
        // multiplier of 1.5 costs 15 against a boss.
        return deadly(hack) && boss(target) ? (int) Math.ceil(base * NorlatixConfig.get(NorlatixConfig.BOSS_RAM_MULTIPLIER)) : base;
    }

    public static boolean applicable(Entity target, Quickhack hack) {
        // Device-only hacks never apply to entities. Apart from grenades, only living entities
        // qualify, plus projectiles for Cripple Movement.
        if (hack.device()) return false;
        if (hack == Quickhack.DETONATE_GRENADE) return Detonation.applicable(target);
        return target instanceof LivingEntity || hack == Quickhack.CRIPPLE_MOVEMENT && target instanceof Projectile;
    }

    public static boolean targetAllowed(Player p, Entity target) {
        // Range is measured from the caster's eye point to the centre of the target's box,
        // compared squared against 34 × 34.
        return target != null && target.isAlive() && !target.isSpectator() && TakeControl.targets(p, target)
                && TakeControl.eye(p).distanceToSqr(target.getBoundingBox().getCenter()) <= RANGE * RANGE;
    }

    public static List<Upload> uploads(ServerPlayer p, Entity target) {
        // Targets are compared by identity, so only uploads aimed at this exact entity object
        // count towards its queue limit.
        return UPLOADS.getOrDefault(p, List.of()).stream().filter(u -> u.target != null && u.target == target).toList();
    }

    public static List<Upload> deviceUploads(ServerPlayer p, BlockPos pos) {
        // Device uploads are matched by position equality, since each one stores its own immutable
        // copy of the position.
        return UPLOADS.getOrDefault(p, List.of()).stream().filter(u -> pos.equals(u.device)).toList();
    }

    // --- casting ---

    public static void cast(ServerPlayer p, Entity target, Quickhack hack) {
        // Payment comes last, so RAM is spent only once every other check has passed. The inner
        // cost call gives the base price and the outer one adds the boss markup.
        if (hack == null || target == null || !ready(p, hack) || !applicable(target, hack) || !targetAllowed(p, target)
                || uploads(p, target).size() >= QUEUE || !pay(p, cost(cost(p, hack), target, hack))) return;
        // A player with ICE up gets a breach first. Other players go through upload, which may
        // still block the hack. Non-players, and a caster targeting themself, are queued at once.
        if (target instanceof Player victim && victim != p && NetrunnerImplants.iceUp(victim)) Breach.start(p, victim, hack);
        else if (target instanceof Player victim && victim != p) upload(p, victim, hack, false);
        else queue(p, new Upload(hack, uploadTicks(p, hack), target, null, cost(p, hack), 0));
    }

    public static void castBlock(ServerPlayer p, BlockPos pos, Quickhack hack) {
        // Device casts get no boss markup, and their queue limit is counted per position.
        if (hack == null || !hack.blocks() || !ready(p, hack) || !DeviceHacks.applicable(p.level(), pos, hack)
                || !DeviceHacks.reachable(p, pos) || deviceUploads(p, pos).size() >= QUEUE || !pay(p, cost(p, hack))) return;
        // A secured device is breached first; otherwise the upload is queued at once.
        if (DeviceHacks.secured(p.level(), pos, p)) Breach.startDevice(p, pos, hack);
        else uploadDevice(p, pos, hack);
    }

    /** Sends a hack to a player; one whose ICE is up blocks it unless the ICE was breached. */
    public static void upload(ServerPlayer caster, Player victim, Quickhack hack, boolean breached) {
        // breached is true when a breach has succeeded, which skips the victim's ICE block.
        if (!breached && NetrunnerImplants.block(victim)) return;
        queue(caster, new Upload(hack, uploadTicks(caster, hack), victim, null, cost(caster, hack), 0));
    }

    public static void uploadDevice(ServerPlayer caster, BlockPos pos, Quickhack hack) {
        // The position is copied to an immutable one, so a mutable position passed in cannot move
        // the upload later.
        queue(caster, new Upload(hack, uploadTicks(caster, hack), null, pos.immutable(), cost(caster, hack), 0));
    }

    /** A failed breach burns the caster's RAM and stings. */
    public static void backlash(ServerPlayer caster) {
        // The debt is set to the deck's maximum, which spends all of its RAM at once, and the
        // damage goes through the true-damage source.
        state(caster, state(caster).debt(maximum(caster)));
        caster.hurt(TrueDamage.source(caster), BACKLASH_DAMAGE);
        message(caster, "backlash");
    }

    /** The victim's ICE held against the breach. */
    public static void defend(Player victim, ServerPlayer caster) {
        message(victim, "defended");
        backlash(caster);
    }

    private static boolean ready(ServerPlayer p, Quickhack hack) {
        // The hack must be loaded into the deck's programs, not just known, and the deck must be
        // usable.
        return usable(p) && state(p).programs().contains(hack.id);
    }

    /** Spends RAM; past what is free, an overclocked deck takes the rest from health. */
    private static boolean pay(ServerPlayer p, int ram) {
        // Shortfall is the part of the price that free RAM cannot cover: with 2 RAM free and a
        // cost of 5 it is 3.
        double shortfall = ram - available(p);
        // A shortfall is accepted only while Overclocked and only if the player has more health
        // than the shortfall, so paying can never kill on its own.
        if (shortfall > 0 && !(state(p).overclock() > 0 && p.getHealth() > shortfall)) {
            message(p, "no_ram");
            return false;
        }
        // Debt grows by the full price but never past the maximum; in the example it grows by 5,
        // capped at the maximum, and 3 true damage is then taken.
        state(p, state(p).debt(Math.min(maximum(p), state(p).debt() + ram)));
        if (shortfall > 0) p.hurt(TrueDamage.source(p), (float) shortfall);
        // Humanity loss and the implant thresholds are updated only after a successful payment.
        Humanity.quickhack(p, ram);
        NetrunnerImplants.thresholds(p);
        return true;
    }

    private static void queue(ServerPlayer caster, Upload upload) {
        // Uploads join the back of the caster's queue; only Blackwall jumps are put at the front.
        UPLOADS.computeIfAbsent(caster, p -> new ArrayList<>()).add(upload);
    }

    /** An upload is through: the device is worked, or the hack lands; Blackwall then jumps on. */
    private static void land(ServerPlayer caster, Upload u) {
        // Device uploads end here, so Blackwall spreading only happens between entities.
        if (u.device != null) {
            DeviceHacks.apply(caster, u.device, u.hack);
            return;
        }
        apply(caster, u.target, u.hack);
        // Jumps happen while spread is 0, 1 or 2, so one Blackwall cast can land on up to four
        // targets in all.
        if (u.hack != Quickhack.BLACKWALL_GATEWAY || u.spread >= BLACKWALL_SPREAD) return;
        // Each jump uploads twice as fast and costs half again as much.
        int ram = (int) Math.ceil(u.ram * 1.5);
        LivingEntity next = nearestEnemy(caster, u.target);
        // The jump is paid from the same RAM pool through pay, so it stops when the caster can no
        // longer afford it, and no RAM is spent if no enemy is near.
        if (next == null || !pay(caster, ram)) return;
        HackFx.chain(u.target, next, u.hack);
        // Added at the front, so the jump uploads next, before anything else the caster queued,
        // with the upload time halved: 40 ticks, then 20, 10, 5.
        UPLOADS.get(caster).addFirst(new Upload(u.hack, u.total / 2, next, null, ram, u.spread + 1));
    }

    /** The enemy nearest to an entity, within spreading range, that the caster may target. */
    private static LivingEntity nearestEnemy(Player caster, Entity from) {
        // Searches a cube of SPREAD_RANGE around the entity for entities that implement Enemy and
        // pass targetAllowed, then takes the nearest by squared distance.
        return caster.level().getEntitiesOfClass(LivingEntity.class, from.getBoundingBox().inflate(SPREAD_RANGE),
                        e -> e instanceof Enemy && e != from && targetAllowed(caster, e))
                .stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(from))).orElse(null);
    }

    // --- deck programs and overclock ---

    public static void installProgram(Player p, ItemStack stack) {
        // The shard is used up only if load accepted it.
        if (stack.getItem() instanceof QuickhackItem item && load(p, item.hack)) stack.shrink(1);
    }

    public static void removeProgram(ServerPlayer p, int index) {
        // Works on a copy because the DeckState list is replaced, not changed in place; an index
        // out of range does nothing.
        List<String> programs = new ArrayList<>(state(p).programs());
        if (index < 0 || index >= programs.size()) return;
        Quickhack hack = Quickhack.byId(programs.remove(index));
        state(p, state(p).programs(programs));
        // Built-in programs give back no shard; every other program is returned as its shard item.
        if (hack != null && !hack.builtIn()) Installing.returnItem(p, CyberwareItems.shard(hack));
    }

    public static void equipBuiltIn(ServerPlayer p, Quickhack hack) {
        // Only built-in hacks can be equipped without a shard.
        if (hack != null && hack.builtIn()) load(p, hack);
    }

    private static boolean load(Player p, Quickhack hack) {
        List<String> programs = state(p).programs();
        // Checks run in order: missing deck, already loaded, then full slots; each failure shows
        // its message and returns false.
        if (!installed(p)) message(p, "no_deck");
        else if (programs.contains(hack.id)) message(p, "owned");
        else if (programs.size() >= DeckState.SLOTS) message(p, "full");
        else {
            List<String> more = new ArrayList<>(programs);
            more.add(hack.id);
            state(p, state(p).programs(more));
            return true;
        }
        return false;
    }

    /** Starts Overclock, or stops it early; it cannot start while the deck cools down. */
    public static void overclock(Player p) {
        // Runs only on the server, because the deck state change must happen there.
        if (p.level().isClientSide()) return;
        if (!usable(p)) {
            if (needsOptics(p)) message(p, "no_optics");
            return;
        }
        DeckState s = state(p);
        // Pressing again while Overclock runs stops it through DeckState.stopped; pressing during
        // cooldown only shows the remaining cooldown.
        if (s.overclock() > 0) state(p, s.stopped());
        else if (s.cooldown() > 0) CooldownNotice.show(p, CyberwareItems.CYBERDECK.toStack(), s.cooldown());
        else state(p, new DeckState(s.debt(), s.programs(), ImplantSettings.duration("cyberdeck_overclock", DeckState.OVERCLOCK),
                0, s.camillo(), s.reallocator(), s.ice()));
    }

    /** The deck is leaving the body: uploads, Overclock and its sessions end. */
    public static void disconnect(Player p) {
        // Drops every queued upload without landing it.
        UPLOADS.remove(p);
        state(p, state(p).stopped());
        p.setData(PlayerData.DECK_OPEN, false);
        // Only a server player can have a TakeControl session to end.
        if (p instanceof ServerPlayer server) TakeControl.end(server);
    }

    // --- effects ---

    /** The hack takes effect on the target at once. */
    public static void apply(Player caster, Entity target, Quickhack hack) {
        // Does nothing on the client or for a dead target, so a hack that lands after the target
        // died has no effect.
        if (target.level().isClientSide() || !target.isAlive()) return;
        boolean mechanical = target.getType().is(MECHANICAL);
        HackFx.landed(caster, target, hack, mechanical);
        int duration = hack.duration();
        switch (hack) {
            case SHORT_CIRCUIT -> {
                hurt(caster, target, SHORT_CIRCUIT_DAMAGE * (mechanical ? MECHANICAL_MULTIPLIER : 1));
                Map<Quickhack, Effect> hacks = HACKS.get(target);
                if (hacks != null) hacks.forEach((h, e) -> {
                    // Only control hacks with a positive countdown are lengthened; those lasting
                    // until death stay so.
                    if (h.kind == Quickhack.Kind.CONTROL && e.ticks > 0) e.ticks += CONTROL_EXTENSION;
                });
                // Only players receive the Short Circuit effect, which sets flag bit 4 and
                // switches their cyberware off for EMP_TICKS.
                if (target instanceof Player) effect(caster, target, hack, EMP_TICKS);
            }
            case OVERHEAT -> {
                // Duration is in ticks and fire takes seconds: 100 ticks give 5 seconds of
                // burning.
                target.igniteForSeconds(duration / 20F);
                effect(caster, target, hack, duration);
            }
            case CONTAGION -> {
                infect(caster, target, duration);
                // Spreads to the four nearest living entities within the cube, not counting the
                // caster; unlike Blackwall it needs no targetAllowed or Enemy check and no extra
                // RAM.
                target.level().getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(SPREAD_RANGE),
                                e -> e != target && e != caster && e.isAlive())
                        .stream().sorted(Comparator.comparingDouble(e -> e.distanceToSqr(target))).limit(CONTAGION_SPREAD)
                        .forEach(e -> {
                            HackFx.chain(target, e, hack);
                            infect(caster, e, duration);
                        });
            }
            case SYNAPSE_BURNOUT -> {
                // The share of the deck spent is capped at 1, and the divisor is at least 1; a
                // deck spent to its maximum gives 8 + 12 = 20 before the critical roll. The debt
                // already includes this cast's price.
                double spent = Math.min(1, state(caster).debt() / Math.max(1, maximum(caster)));
                hurt(caster, target, (float) (BURNOUT_DAMAGE + BURNOUT_RAM_DAMAGE * spent));
                DeckState s = state(caster);
                // The kill bonus only counts while Overclock is running; the other state fields
                // are copied unchanged.
                if (!target.isAlive() && s.overclock() > 0) state(caster, new DeckState(s.debt(), s.programs(),
                        s.overclock() + KILL_OVERCLOCK, s.cooldown(), s.camillo(), s.reallocator(), s.ice()));
            }
            case REBOOT_OPTICS -> {
                if (target instanceof LivingEntity living) living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, duration));
                // Mobs also drop their current target and attacker, so the blindness has an
                // immediate effect on their hunting.
                if (target instanceof Mob mob) forget(mob);
                effect(caster, target, hack, duration);
            }
            case WEAPON_GLITCH, CRIPPLE_MOVEMENT -> effect(caster, target, hack, duration);
            case CYBERWARE_MALFUNCTION -> {
                Effect h = effect(caster, target, hack, duration);
                // Stacks build on one Effect because effect refreshes the existing entry: the
                // third cast sets the target on fire, and the fifth overloads it.
                h.stacks = Math.min(MALFUNCTION_STACKS, h.stacks + 1);
                if (h.stacks >= 3) target.igniteForSeconds(3);
                if (h.stacks == MALFUNCTION_STACKS) {
                    // Overloaded: the damage, and cyberware stays off until death.
                    hurt(caster, target, OVERLOAD_DAMAGE);
                    // effect never overwrites a negative countdown, so later casts keep the
                    // permanent state, and each one at full stacks deals the overload damage
                    // again.
                    h.ticks = -1;
                }
            }
            case BAIT -> {
                if (target instanceof ServerPlayer victim) {
                    // A player target gets only a client marker and a ping, with no stored effect,
                    // so the server tick does not lure players.
                    NetrunningPackets.marker(victim, caster.getUUID(), caster.position(), caster.getId(), duration);
                    victim.playNotifySound(NetrunningSounds.PING, SoundSource.PLAYERS, 1, 1);
                } else if (target instanceof Mob mob) {
                    // A second Bait sends the mob back where the first found it.
                    Effect was = get(mob, hack);
                    // If the mob is already baited, the new lure keeps the first origin and sends
                    // it back there; otherwise it starts from where it stands and walks towards
                    // the caster.
                    Vec3 origin = was != null ? was.origin : mob.position();
                    Effect h = effect(caster, mob, hack, duration);
                    h.origin = origin;
                    h.goal = was != null ? was.origin : caster.position();
                    mob.getNavigation().moveTo(h.goal.x, h.goal.y, h.goal.z, 1);
                }
            }
            case REQUEST_BACKUP -> {
                // Non-living targets are skipped, because setTarget needs a living entity.
                if (!(target instanceof LivingEntity living)) return;
                target.level().getEntitiesOfClass(Mob.class, target.getBoundingBox().inflate(BACKUP_RANGE),
                                m -> m != target && m.isAlive())
                        .stream().sorted(Comparator.comparingDouble(m -> m.distanceToSqr(target)))
                        .limit(get(target, Quickhack.BAIT) != null ? 5 : 1)
                        .forEach(m -> {
                            HackFx.chain(target, m, hack);
                            m.setTarget(living);
                        });
            }
            case MEMORY_WIPE -> {
                // A player is veiled on the client only. A mob forgets its target, and its stored
                // effect blocks it from targeting the caster again in retarget.
                if (target instanceof ServerPlayer victim) NetrunningPackets.veil(victim, caster.getId(), duration);
                else if (target instanceof Mob mob) {
                    forget(mob);
                    effect(caster, mob, hack, duration);
                }
            }
            case SYSTEM_COLLAPSE -> {
                // The finally block clears the flag even if the damage call throws, so later
                // deaths are not silenced by mistake.
                silent = true;
                try {
                    lethal(caster, target, TrueDamage.SYSTEM_COLLAPSE, NorlatixConfig.get(NorlatixConfig.BOSS_LETHAL_DAMAGE));
                } finally {
                    silent = false;
                }
            }
            case CYBERPSYCHOSIS -> {
                // Player victims are forced into psychosis; the stored effect also makes mobs go
                // on a rampage in the server tick.
                if (target instanceof ServerPlayer victim) Humanity.forcePsychosis(victim, duration);
                effect(caster, target, hack, duration);
            }
            case DETONATE_GRENADE -> {
                // Detonation.entity returns whether something blew up; only then is the caster
                // told.
                if (Detonation.entity(caster, target)) detonated(caster);
            }
            case SUICIDE -> lethal(caster, target, TrueDamage.SUICIDE, NorlatixConfig.get(NorlatixConfig.BOSS_LETHAL_DAMAGE));
            case BLACKWALL_GATEWAY ->
                    lethal(caster, target, TrueDamage.TYPE, NorlatixConfig.get(NorlatixConfig.BOSS_BLACKWALL_DAMAGE));
            default -> {
            }
        }
    }

    public static void detonated(Player p) {
        message(p, "detonated");
    }

    /** An implant short-circuits its wearer: Short Circuit, cast by their own chrome. */
    public static void malfunction(ServerPlayer p) {
        // The victim is also the caster, so any critical bonus comes from their own implants.
        apply(p, p, Quickhack.SHORT_CIRCUIT);
    }

    public static void clearCyberpsychosis(Player p) {
        Map<Quickhack, Effect> hacks = HACKS.get(p);
        // Only removes the entry; the flags and the empty map are handled by the next server tick.
        if (hacks != null) hacks.remove(Quickhack.CYBERPSYCHOSIS);
    }

    /** The mob stops hunting whoever it was after. */
    public static void forget(Mob mob) {
        mob.setTarget(null);
        mob.setLastHurtByMob(null);
    }

    private static boolean deadly(Quickhack hack) {
        return hack == Quickhack.SYSTEM_COLLAPSE || hack == Quickhack.SUICIDE || hack == Quickhack.CYBERPSYCHOSIS
                || hack == Quickhack.BLACKWALL_GATEWAY;
    }

    private static boolean boss(Entity e) {
        // Bosses are picked by maximum health against the configured threshold, not by entity
        // type.
        return e instanceof LivingEntity living && living.getMaxHealth() >= NorlatixConfig.get(NorlatixConfig.BOSS_HEALTH);
    }

    /** Kills; a boss instead loses a share of its health, at most once per boss cooldown. */
    private static void lethal(Entity by, Entity target, ResourceKey<DamageType> type, double bossShare) {
        if (!(target instanceof LivingEntity living)) return;
        DamageSource source = TrueDamage.source(type, by);
        if (!boss(living)) {
            // Float.MAX_VALUE is meant to kill anything that is not a boss in one hit.
            living.hurt(source, Float.MAX_VALUE);
            return;
        }
        long now = living.level().getGameTime();
        Long last = LETHAL.get(living);
        // While on cooldown the hack does nothing and the time is not reset, so the cooldown
        // counts from the last hit that landed.
        if (last != null && now - last < NorlatixConfig.ticks(NorlatixConfig.BOSS_LETHAL_COOLDOWN)) return;
        LETHAL.put(living, now);
        // With a share of 0.25, a boss with 200 maximum health takes 50.
        living.hurt(source, (float) (living.getMaxHealth() * bossShare));
    }

    private static void hurt(Player caster, Entity target, float amount) {
        // The critical roll happens once per hit, so each Contagion-free damage call rolls on its
        // own.
        target.hurt(TrueDamage.source(caster), amount * (NetrunnerImplants.critical(caster) ? CRITICAL_MULTIPLIER : 1));
    }

    private static void infect(Player caster, Entity target, int duration) {
        // Poison is added only for living entities, but the stored Contagion effect, which fire
        // turns into a blast, is recorded for any entity.
        if (target instanceof LivingEntity living) living.addEffect(new MobEffectInstance(MobEffects.POISON, duration));
        effect(caster, target, Quickhack.CONTAGION, duration);
    }

    private static Effect get(Entity e, Quickhack hack) {
        Map<Quickhack, Effect> hacks = HACKS.get(e);
        return hacks == null ? null : hacks.get(hack);
    }

    /** Starts or refreshes a hack's effect on the target; one that lasts until death stays so. */
    private static Effect effect(Entity caster, Entity target, Quickhack hack, int ticks) {
        // Creates the entity's map and the hack's Effect when missing; an existing Effect keeps
        // its stacks and lure fields.
        Effect h = HACKS.computeIfAbsent(target, e -> new EnumMap<>(Quickhack.class)).computeIfAbsent(hack, k -> new Effect());
        h.caster = caster.getUUID();
        // A zero duration is raised to one tick; a negative countdown, meaning until death, is
        // kept.
        if (h.ticks >= 0) h.ticks = Math.max(1, ticks);
        sync(target);
        return h;
    }

    private static void sync(Entity e) {
        Map<Quickhack, Effect> hacks = HACKS.getOrDefault(e, Map.of());
        // Bits combine: a crippled entity with Malfunction gets 1 | 4 = 5.
        int flags = (hacks.containsKey(Quickhack.CRIPPLE_MOVEMENT) ? 1 : 0)
                | (hacks.containsKey(Quickhack.CYBERWARE_MALFUNCTION) || hacks.containsKey(Quickhack.SHORT_CIRCUIT) ? 4 : 0);
        // Writes only on change, so unchanged entities do not resync their data each tick.
        if (flags(e) != flags) e.setData(PlayerData.HACK_FLAGS, flags);
    }

    /** Who to credit for an effect's damage: its caster if around, else nobody. */
    private static DamageSource source(Entity e, Effect h) {
        Player caster = e.level().getPlayerByUUID(h.caster);
        // If the caster is offline or in another level, the damage falls back to magic damage with
        // no one credited.
        return caster != null ? TrueDamage.source(caster) : e.damageSources().magic();
    }

    // --- events ---

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (!installed(p)) {
            // Losing the deck drops the caster's pending uploads.
            UPLOADS.remove(p);
            return;
        }
        // The built-in programs come with the first jack-in.
        if (!p.getData(PlayerData.BUILT_IN_PROGRAMS)) {
            p.setData(PlayerData.BUILT_IN_PROGRAMS, true);
            // The built-in programs are appended to whatever is already loaded, and the flag stops
            // this from running again.
            List<String> programs = new ArrayList<>(state(p).programs());
            Quickhack.BUILT_IN.forEach(hack -> programs.add(hack.id));
            state(p, state(p).programs(programs));
        }
        // Recovery is given per second and divided by 20 to get a per-tick amount; the state is
        // stored only when the tick changed it.
        DeckState s = state(p), next = s.tick(NetrunnerImplants.recovery(p) / 20);
        if (!next.equals(s)) state(p, next);
        // Fires only when Overclock drops from above zero to zero during this tick's countdown,
        // not when it is stopped by hand.
        if (s.overclock() > 0 && next.overclock() == 0) ImplantCooldowns.fullyUsed(p, OVERCLOCK_TIMER);
        NetrunnerImplants.thresholds(p);
        List<Upload> queue = UPLOADS.get(p);
        if (queue == null || queue.isEmpty()) return;
        // Only the head of the queue moves, so one caster uploads one hack at a time; a total of 3
        // lands on the third tick after reaching the head.
        Upload head = queue.getFirst();
        if (!head.valid(p)) queue.removeFirst();
        else if (--head.remaining <= 0) {
            queue.removeFirst();
            land(p, head);
        }
    }

    /** Runs the effects on every hacked entity: lures, rampages, fire on contagion, the flags. */
    @SubscribeEvent
    public static void effects(ServerTickEvent.Post event) {
        // Iterates over a copy of the keys because the loop removes entries, and landing hacks can
        // add to HACKS.
        for (Entity e : new ArrayList<>(HACKS.keySet())) {
            Map<Quickhack, Effect> hacks = HACKS.get(e);
            if (hacks == null) continue;
            // Removed entities drop their effects at once, without waiting for the weak key to
            // clear.
            if (e.isRemoved()) {
                HACKS.remove(e);
                continue;
            }
            long time = e.level().getGameTime();
            // Only positive countdowns are reduced, and an effect leaves when its countdown
            // reaches 0; -1 entries are never touched here.
            hacks.values().removeIf(h -> h.ticks > 0 && --h.ticks == 0);
            Effect bait = hacks.get(Quickhack.BAIT), psycho = hacks.get(Quickhack.CYBERPSYCHOSIS);
            // Lures and rampages run once per second of game time, on ticks where the time is
            // divisible by 20.
            if (e instanceof Mob mob && time % 20 == 0) {
                // bait.goal is always set here, because only the mob branch of apply stores a Bait
                // effect.
                if (bait != null) mob.getNavigation().moveTo(bait.goal.x, bait.goal.y, bait.goal.z, 1);
                if (psycho != null) rampage(mob, psycho);
            }
            // Fire detonates Contagion.
            Effect contagion = hacks.get(Quickhack.CONTAGION);
            if (contagion != null && e.isOnFire()) {
                // Removed before the blast so one infection bursts only once; the blast also hits
                // the burning carrier and skips only the caster.
                hacks.remove(Quickhack.CONTAGION);
                DamageSource source = source(e, contagion);
                for (LivingEntity near : e.level().getEntitiesOfClass(LivingEntity.class, e.getBoundingBox().inflate(3),
                        n -> n.isAlive() && !n.getUUID().equals(contagion.caster)))
                    near.hurt(source, CONTAGION_BLAST);
            }
            // Effects are drawn after this tick's expiry, and the flags follow the remaining
            // hacks; an empty map removes the entity entirely.
            HackFx.ongoing(e, hacks.keySet(), time);
            sync(e);
            if (hacks.isEmpty()) HACKS.remove(e);
        }
    }

    /** A cyberpsycho mob goes for the nearest other creature; with nobody around it kills itself. */
    private static void rampage(Mob mob, Effect h) {
        // The caster is left out of the search, so it is never the rampage's target; the nearest
        // other living, non-spectator entity in the cube is chosen.
        LivingEntity victim = mob.level().getEntitiesOfClass(LivingEntity.class, mob.getBoundingBox().inflate(RAMPAGE_RANGE),
                        e -> e != mob && e.isAlive() && !e.isSpectator() && !e.getUUID().equals(h.caster))
                .stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(mob))).orElse(null);
        if (victim != null) mob.setTarget(victim);
        else {
            Player caster = mob.level().getPlayerByUUID(h.caster);
            // Credits the caster when they can be found; otherwise the mob is the source of its
            // own lethal hit, and a boss only takes its share.
            lethal(caster != null ? caster : mob, mob, TrueDamage.SUICIDE, NorlatixConfig.get(NorlatixConfig.BOSS_LETHAL_DAMAGE));
        }
    }

    /**
     * Runs on every death, not only for hacked entities, because it also handles kill credit and
     * clears a dead player's deck.
     */
    @SubscribeEvent
    public static void died(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide()) return;
        // The optics effect is read before the entity's hacks are cleared, so its mark is still
        // available.
        Effect optics = get(dead, Quickhack.REBOOT_OPTICS);
        HACKS.remove(dead);
        // Killed by a critical or head hit, rebooted optics jump on to the nearest enemy.
        Player caster = optics != null && optics.stacks == 2 ? dead.level().getPlayerByUUID(optics.caster) : null;
        LivingEntity next = caster != null ? nearestEnemy(caster, dead) : null;
        if (next != null) {
            HackFx.chain(dead, next, Quickhack.REBOOT_OPTICS);
            // The jump is applied at once, with no upload or RAM cost.
            apply(caster, next, Quickhack.REBOOT_OPTICS);
        }
        // Any player kill counts towards the killer's implants, except for self-kills.
        if (event.getSource().getEntity() instanceof Player killer && killer != dead) NetrunnerImplants.kill(killer);
        if (dead instanceof Player p) {
            UPLOADS.remove(p);
            // A dead player's queue is dropped and Overclock ends.
            state(p, state(p).stopped());
        }
    }

    /** Weapon Glitch halves melee damage; Cripple Movement, Overheat's melted armor and rebooted optics take more. */
    @SubscribeEvent
    public static void incoming(LivingIncomingDamageEvent event) {
        // Nothing on the server is hacked, so every damage event skips the lookups.
        if (HACKS.isEmpty()) return;
        Entity attacker = event.getSource().getEntity();
        // Melee means the attacker dealt the hit in person; a projectile's direct entity is the
        // projectile, so ranged hits are not scaled by Weapon Glitch or Cripple Movement.
        boolean melee = attacker != null && attacker == event.getSource().getDirectEntity();
        float scale = 1;
        if (melee && get(attacker, Quickhack.WEAPON_GLITCH) != null) scale *= 0.5F;
        if (melee && get(event.getEntity(), Quickhack.CRIPPLE_MOVEMENT) != null) scale *= 1.25F;
        // The factors multiply: a glitched attacker hitting a crippled, overheated target deals
        // 0.5 × 1.25 × 1.2 = 0.75 of the damage.
        if (get(event.getEntity(), Quickhack.OVERHEAT) != null) scale *= 1.2F;
        // Rebooted optics: a critical (marked 1) or head hit deals more, and is marked 2 for its kill.
        Effect optics = get(event.getEntity(), Quickhack.REBOOT_OPTICS);
        // The mark is rewritten on each hit, so a 1 from critical counts only once: it becomes 2
        // on a critical or head hit and 0 on any other.
        if (optics != null) optics.stacks = optics.stacks == 1
                || BodyDamage.aimed(event.getEntity(), event.getSource().getDirectEntity()) == BodyPart.HEAD ? 2 : 0;
        if (optics != null && optics.stacks == 2) scale *= CRITICAL_MULTIPLIER;
        if (scale != 1) event.setAmount(event.getAmount() * scale);
    }

    /** A critical hit on rebooted optics is marked for its damage. */
    @SubscribeEvent
    public static void critical(CriticalHitEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        Effect optics = get(event.getTarget(), Quickhack.REBOOT_OPTICS);
        // Marks 1 or clears the mark, so incoming sees only the critical state of this attack.
        if (optics != null) optics.stacks = event.isCriticalHit() ? 1 : 0;
    }

    /** RAM Recoup turns damage taken into RAM. */
    @SubscribeEvent
    public static void damaged(LivingDamageEvent.Post event) {
        // Only damage that actually got through, above zero, is recouped.
        if (event.getEntity() instanceof ServerPlayer p && event.getNewDamage() > 0) NetrunnerImplants.recoup(p, event.getNewDamage());
    }

    /** Memory Wipe keeps a mob off its caster; rebooted optics keep it off everyone. */
    @SubscribeEvent
    public static void retarget(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewAboutToBeSetTarget();
        Effect wiped = get(event.getEntity(), Quickhack.MEMORY_WIPE);
        // Cancelling stops the new target only when it is not null, so wiped or blinded mobs can
        // still drop a target.
        if (target != null && (get(event.getEntity(), Quickhack.REBOOT_OPTICS) != null
                || wiped != null && target.getUUID().equals(wiped.caster))) event.setCanceled(true);
    }

    /** A glitched weapon does not fire, nor does any item work. */
    @SubscribeEvent
    public static void useItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity().level().isClientSide()) return;
        // Any right-click item use by a player with Weapon Glitch is cancelled, not only weapons.
        if (get(event.getEntity(), Quickhack.WEAPON_GLITCH) != null) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Pending uploads do not survive a logout, though the RAM already paid for them stays
        // spent.
        UPLOADS.remove(event.getEntity());
    }
}
