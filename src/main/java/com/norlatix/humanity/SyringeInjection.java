/*
 * Runs timed syringe injections on the server, either into the player holding the syringe or into
 * another living entity standing next to them. begin checks the held item, marks it with the
 * ACTIVE component, records one Session per player UUID and broadcasts a start packet. The server
 * tick handler then advances every session and cancels it if the player dies, the marked item
 * leaves the hand, or the target becomes unreachable or combat-blocked. It injects at the apply
 * tick and broadcasts a stop at the end tick. Damage events keep a per-player combat window that
 * blocks injecting others and doubles session speed.
 */
package com.norlatix.humanity;

import com.norlatix.cyberware.CyberwareItems;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = "norlatix")
public final class SyringeInjection {
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS = DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "norlatix");
    /**
     * Boolean marker on the stack in use, synced to clients with the BOOL codec; the tick handler
     * cancels a session whose stack loses it before the injection lands.
     */
    public static final Supplier<DataComponentType<Boolean>> ACTIVE = COMPONENTS.register("active_injection", () -> DataComponentType.<Boolean>builder().networkSynchronized(ByteBufCodecs.BOOL).build());
    /**
     * Thresholds are compared with Session.ticks, which an accelerated session advances by 2 per
     * server tick, so it applies after 40 server ticks and ends after 50.
     */
    static final int SELF_APPLY_TICK = 80; // 4.0 seconds
    static final int SELF_END_TICK = 100; // 5.0 seconds
    static final int OTHER_APPLY_TICK = 80; // 4.0 seconds
    static final int OTHER_END_TICK = 100; // 5.0 seconds
    /**
     * Added to every side of the actor's bounding box in isPointBlank, so the two boxes may be up
     * to one block apart on each axis.
     */
    private static final double MAX_TARGET_GAP = 1.0;
    // Token damage dealt to the target after a successful injection.
    static final float INJECTION_PRICK_DAMAGE = 0.01F;
    /**
     * Length of the combat window, in game time, opened by each real hit.
     */
    private static final int COMBAT_ACCELERATION_TICKS = 100;
    /**
     * Only one session per player; begin refuses to start a second while this map holds the UUID.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Game time at which each player's combat window closes; tick prunes entries that have expired
     * or whose player is offline.
     */
    private static final Map<UUID, Long> RECENT_DAMAGE_UNTIL = new HashMap<>();
    /**
     * Players currently taking the injection prick, so damaged does not count that prick as
     * combat.
     */
    private static final Set<UUID> INTERNAL_INJECTION_DAMAGE = new HashSet<>();

    public static boolean beginSelf(ServerPlayer player, InteractionHand hand) {
        return begin(player, hand, null, false);
    }

    public static boolean beginOther(ServerPlayer player, LivingEntity target, InteractionHand hand) {
        // The combat check comes first so the player sees a message; a target that is too far away
        // fails silently.
        if (isOtherInjectionBlockedByCombat(player, target)) {
            player.displayClientMessage(Component.translatable("message.norlatix.syringe.combat_blocked"), true);
            return false;
        }
        if (!isPointBlank(player, target)) return false;
        return begin(player, hand, target, true);
    }

    private static boolean begin(ServerPlayer player, InteractionHand hand, LivingEntity target, boolean other) {
        if (SESSIONS.containsKey(player.getUUID())) return false;
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof ImmunosuppressantItem)) return false;
        // Clears the marker from every slot first, so only the stack in this hand carries it.
        clearActiveMarkers(player);
        stack.set(ACTIVE.get(), true);
        player.getInventory().setChanged();
        // For another target, moves the actor onto the horizontal line from the target through the
        // actor. Two 0.6-wide entities end up 0.3 + 0.3 + 0.22 = 0.82 blocks apart, centre to
        // centre.
        double actorX = player.getX(), actorZ = player.getZ();
        if (target != null) {
            Vec3 away = new Vec3(player.getX() - target.getX(), 0, player.getZ() - target.getZ());
            // When both stand at the same horizontal spot, the reversed look direction is used
            // instead, because a zero vector cannot be normalized.
            if (away.lengthSqr() < 0.0001) away = Vec3.directionFromRotation(0, player.getYRot()).scale(-1);
            away = away.normalize();
            double separation = player.getBbWidth() * 0.5 + target.getBbWidth() * 0.5 + 0.22;
            double candidateX = target.getX() + away.x * separation, candidateZ = target.getZ() + away.z * separation;
            // The actor only moves if its box fits at the new spot; otherwise it keeps its current
            // position.
            if (player.level().noCollision(player, player.getBoundingBox().move(candidateX - player.getX(), 0, candidateZ - player.getZ()))) {
                actorX = candidateX; actorZ = candidateZ;
            }
        }
        // Acceleration is decided once here and then stays fixed for the whole session.
        boolean accelerated = shouldAccelerate(player);
        SESSIONS.put(player.getUUID(), new Session(player, hand, stack.getItem(), target == null ? null : target.getUUID(), other, accelerated, actorX, actorZ, target == null ? 0 : target.getX(), target == null ? 0 : target.getZ()));
        PacketDistributor.sendToPlayersInDimension(player.serverLevel(), new HumanityPackets.SyringeStart(player.getId(), other, accelerated, target == null ? -1 : target.getId(), actorX, actorZ, target == null ? 0 : target.getX(), target == null ? 0 : target.getZ()));
        return true;
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // Run before the sessions so that combat checks this tick see only windows that are still
        // open.
        RECENT_DAMAGE_UNTIL.entrySet().removeIf(entry -> {
            ServerPlayer p = event.getServer().getPlayerList().getPlayer(entry.getKey());
            return p == null || p.serverLevel().getGameTime() >= entry.getValue();
        });
        var it = SESSIONS.entrySet().iterator();
        while (it.hasNext()) {
            Session s = it.next().getValue(); ServerPlayer p = s.player;
            if (!p.isAlive() || p.isRemoved()) { clearActiveMarkers(p); stop(p); it.remove(); continue; }
            ItemStack active = p.getItemInHand(s.hand);
            // Once applied, the hand holds the empty syringe without the marker, so this check
            // applies only before the injection.
            if (!s.applied && (active.getItem() != s.item || !hasActiveVisual(active))) { clearActiveMarkers(p); stop(p); it.remove(); continue; }
            if (s.other) {
                Entity e = p.serverLevel().getEntity(s.targetUuid);
                // A target that has vanished or is not living ends the session silently; only a
                // combat block shows the message.
                if (!(e instanceof LivingEntity living) || isOtherInjectionBlockedByCombat(p, living)) {
                    if (e instanceof LivingEntity) p.displayClientMessage(Component.translatable("message.norlatix.syringe.combat_blocked"), true);
                    clearActiveMarkers(p); stop(p); it.remove(); continue;
                }
            }
            // Pins both participants in place and makes them face each other on every tick, ending
            // the session if the target is gone, dead or in another level.
            if (s.other && !alignParticipants(p, s)) { clearActiveMarkers(p); stop(p); it.remove(); continue; }
            s.ticks += s.accelerated ? 2 : 1;
            int apply = s.other ? OTHER_APPLY_TICK : SELF_APPLY_TICK;
            int end = s.other ? OTHER_END_TICK : SELF_END_TICK;
            // The apply tick is lower than the end tick, so apply runs exactly once, always on an
            // earlier tick than the session ends.
            if (!s.applied && s.ticks >= apply) { s.applied = true; apply(p, s); }
            if (s.ticks >= end) { clearActiveMarkers(p); stop(p); it.remove(); }
        }
    }

    private static void apply(ServerPlayer actor, Session s) {
        ItemStack stack = actor.getItemInHand(s.hand);
        // Checks the hand again, because it may have changed since the last tick.
        if (stack.isEmpty() || stack.getItem() != s.item || !(s.item instanceof ImmunosuppressantItem injectable)) return;
        LivingEntity target = actor;
        if (s.other) {
            Entity e = actor.serverLevel().getEntity(s.targetUuid);
            // If the target is no longer point-blank, nothing is injected, but the session still
            // runs on to its end tick.
            if (!(e instanceof LivingEntity living) || !isPointBlank(actor, living)) return;
            target = living;
        }
        UUID ignored = target instanceof ServerPlayer ? target.getUUID() : null;
        if (ignored != null) INTERNAL_INJECTION_DAMAGE.add(ignored);
        // The hand is swapped to an empty syringe before inject runs, and inject works on a copy
        // of the stack.
        ItemStack payload = stack.copy();
        ItemStack empty = new ItemStack(CyberwareItems.EMPTY_SYRINGE.get());
        actor.setItemInHand(s.hand, empty);
        boolean consumed = false;
        try {
            consumed = injectable.inject(actor, target, payload);
            if (!consumed) return;
            // Clearing the hurt cooldown keeps the prick from being ignored after recent damage.
            target.invulnerableTime = 0;
            target.hurt(target.damageSources().generic(), INJECTION_PRICK_DAMAGE);
        } finally {
            // Give the full syringe back if the injection did not go through.
            if (!consumed && actor.isAlive() && actor.getItemInHand(s.hand) == empty) actor.setItemInHand(s.hand, stack);
            // Removed in finally, so a failed inject or an exception cannot leave the player
            // exempt from combat tracking.
            if (ignored != null) INTERNAL_INJECTION_DAMAGE.remove(ignored);
        }
    }

    @SubscribeEvent
    public static void damaged(LivingDamageEvent.Post event) {
        // Real damage, excluding the injection prick itself, marks the player as in combat.
        if (event.getEntity() instanceof ServerPlayer player && event.getNewDamage() > 1.0e-6 && !INTERNAL_INJECTION_DAMAGE.contains(player.getUUID()))
            RECENT_DAMAGE_UNTIL.put(player.getUUID(), player.serverLevel().getGameTime() + COMBAT_ACCELERATION_TICKS);
    }
    /**
     * Also speeds up when the player's suppression state reports returning.
     */
    private static boolean shouldAccelerate(ServerPlayer player) { return isRecentlyDamaged(player) || Humanity.state(player).suppression().returning(); }
    // Reject injecting another entity while either participant has been damaged within the last 100 ticks.
    private static boolean isOtherInjectionBlockedByCombat(ServerPlayer actor, LivingEntity target) {
        return isRecentlyDamaged(actor) || target instanceof ServerPlayer targetPlayer && isRecentlyDamaged(targetPlayer);
    }
    /**
     * Comparison is strict, so at the exact game time stored, the player no longer counts as
     * damaged.
     */
    public static boolean isRecentlyDamaged(ServerPlayer player) { Long until = RECENT_DAMAGE_UNTIL.get(player.getUUID()); return until != null && player.serverLevel().getGameTime() < until; }

    /**
     * Needs a living target in the same level, line of sight, and bounding boxes within
     * MAX_TARGET_GAP of each other.
     */
    private static boolean isPointBlank(ServerPlayer a, LivingEntity b) { return b.isAlive() && b.level() == a.level() && a.hasLineOfSight(b) && a.getBoundingBox().inflate(MAX_TARGET_GAP).intersects(b.getBoundingBox()); }
    /**
     * A stack without the component counts as inactive.
     */
    public static boolean hasActiveVisual(ItemStack stack) { return Boolean.TRUE.equals(stack.get(ACTIVE.get())); }

    private static boolean alignParticipants(ServerPlayer p, Session s) {
        Entity e = p.serverLevel().getEntity(s.targetUuid);
        if (!(e instanceof LivingEntity t) || !t.isAlive() || t.level() != p.level()) return false;
        freezeHorizontal(p, s.actorX, s.actorZ); freezeHorizontal(t, s.targetX, s.targetZ);
        face(p, t); face(t, p); return true;
    }
    /**
     * Keeps Y, zeroes horizontal speed and keeps only downward vertical speed, so falling
     * continues but jumps stop; hurtMarked causes the new velocity to be sent to clients.
     */
    private static void freezeHorizontal(LivingEntity e, double x, double z) { e.setPos(x, e.getY(), z); e.setDeltaMovement(0, Math.min(0, e.getDeltaMovement().y), 0); e.hurtMarked = true; }
    /**
     * Yaw is the atan2 angle minus 90 degrees. A target straight along +Z gives atan2(1, 0) = 90
     * and so yaw 0.
     */
    private static void face(LivingEntity a, LivingEntity b) { Vec3 d = b.getBoundingBox().getCenter().subtract(a.getEyePosition()); float y = (float)(Mth.atan2(d.z, d.x)*Mth.RAD_TO_DEG)-90; a.setYRot(y); a.setYHeadRot(y); a.yBodyRot=y; }
    private static void clearActiveMarkers(ServerPlayer p) { for (int i = 0; i < p.getInventory().getContainerSize(); i++) p.getInventory().getItem(i).remove(ACTIVE.get()); p.getInventory().setChanged(); }
    private static void stop(ServerPlayer p) { PacketDistributor.sendToPlayersInDimension(p.serverLevel(), new HumanityPackets.SyringeStop(p.getId())); }
    /**
     * ticks and applied are the only mutable fields; tick updates them, and they decide when the
     * injection applies and when the session ends.
     */
    private static final class Session { private final ServerPlayer player; private final InteractionHand hand; private final Item item; private final UUID targetUuid; private final boolean other; private final boolean accelerated; private final double actorX, actorZ, targetX, targetZ; private int ticks; private boolean applied; private Session(ServerPlayer player,InteractionHand hand,Item item,UUID targetUuid,boolean other,boolean accelerated,double actorX,double actorZ,double targetX,double targetZ){this.player=player;this.hand=hand;this.item=item;this.targetUuid=targetUuid;this.other=other;this.accelerated=accelerated;this.actorX=actorX;this.actorZ=actorZ;this.targetX=targetX;this.targetZ=targetZ;}}
}
