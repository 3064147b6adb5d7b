/*
 * Runs a timed berserk mode for players, stored per player as a BerserkState attachment and
 * switched on through toggle. While it lasts, the server tick handler counts it down and keeps
 * attack-speed and movement-speed modifiers in step with it. Event handlers block most item use
 * and interaction and cancel ordinary incoming damage. They also scale melee damage by missing
 * health and count credited kills, which heal the player when the mode ends. land starts a
 * downward slam that impact resolves on touchdown, and end, logout, dimension change, death and
 * clone all reset the state into cooldown.
 */
package com.norlatix.cyberware;

import com.norlatix.compat.guns.GunCyberware;
import com.norlatix.config.ImplantSettings;
import com.norlatix.launcher.ProjectileLauncher;
import com.norlatix.netrunning.Netrunning;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "norlatix")
public final class ZetatechBerserk {
    /**
     * Passed to ImplantCooldowns.fullyUsed only when a berserk run ends with its reward.
     */
    public static final ResourceLocation TIMER = ResourceLocation.fromNamespaceAndPath("norlatix", "zetatech_berserk");
    private static final ResourceLocation SPEED = ResourceLocation.fromNamespaceAndPath("norlatix", "berserk_attack_speed");
    private static final ResourceLocation MOVEMENT = ResourceLocation.fromNamespaceAndPath("norlatix", "berserk_movement_speed");
    public static final TagKey<Item> BLUNT_WEAPONS = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("norlatix", "berserk_blunt_weapons"));

    public static BerserkState state(Player p) { return p.getData(PlayerData.BERSERK_STATE); }
    /**
     * Writes the attachment only when the new state differs by equals, so ticks that change
     * nothing skip the write.
     */
    private static void state(Player p, BerserkState s) { if (!s.equals(state(p))) p.setData(PlayerData.BERSERK_STATE, s); }
    public static boolean active(Player p) {
        // Needs both remaining active ticks and an active implant, so removing the implant stops
        // the effects at once even before tick calls end.
        return state(p).activeTicks() > 0 && Implant.ZETATECH_BERSERK.active(p);
    }
    public static boolean rangedAllowed(Player p) { return !active(p); }

    /**
     * Server-only; fails while Netrunning reports flag bit 4. Calling it during berserk ends the
     * run early, but still with the kill-heal reward.
     */
    public static boolean toggle(Player p) {
        if (p.level().isClientSide() || !Installing.canOperate(p)
                || !Implant.ZETATECH_BERSERK.active(p) || (Netrunning.flags(p) & 4) != 0) return false;
        if (active(p)) { end(p, true); return true; }
        if (state(p).cooldown() > 0) {
            CooldownNotice.show(p, Implant.ZETATECH_BERSERK.stack(), state(p).cooldown());
            return false;
        }
        // The state is set before attributes runs so that attribute sees the mode as active and
        // adds the bonuses; kills and slamming always start cleared.
        p.stopUsingItem();
        ProjectileLauncher.retract(p);
        state(p, new BerserkState(ImplantSettings.duration("zetatech_berserk", BerserkState.DURATION), 0, 0, false));
        attributes(p);
        p.displayClientMessage(Component.translatable("message.norlatix.berserk_active"), true);
        return true;
    }

    /**
     * Does nothing on the client or when no run is active, so logout, dimension and death handlers
     * may call it freely.
     */
    public static void end(Player p, boolean reward) {
        if (p.level().isClientSide()) return;
        BerserkState s = state(p);
        if (s.activeTicks() == 0) return;
        // Kills are read before the state is replaced, because the new state zeroes them.
        int kills = s.kills();
        state(p, new BerserkState(0, QuantumTuner.duration(p, ImplantSettings.cooldown("zetatech_berserk", BerserkState.COOLDOWN)), 0, false));
        attributes(p);
        if (reward && p.isAlive() && !p.isSpectator()) {
            // Heals a fraction of max health per kill, e.g. 20 max health, 0.25 and 3 kills heals
            // 15; with no kills it heals 0.
            p.heal(p.getMaxHealth() * ImplantSettings.fstat("zetatech_berserk", "heal_per_kill_fraction", 0.25D) * kills);
            ImplantCooldowns.fullyUsed(p, TIMER);
            p.displayClientMessage(Component.translatable("message.norlatix.berserk_ended"), true);
        }
    }

    public static void attributes(Player p) {
        attribute(p, Attributes.ATTACK_SPEED, SPEED);
        attribute(p, Attributes.MOVEMENT_SPEED, MOVEMENT);
    }

    private static void attribute(Player p, Holder<Attribute> type, ResourceLocation key) {
        AttributeInstance attribute = p.getAttribute(type);
        if (attribute == null) return;
        // Inactive gives 0, which removes the modifier below and adds nothing back.
        double amount = !active(p) ? 0.0D
                : type == Attributes.ATTACK_SPEED ? ImplantSettings.stat("zetatech_berserk", "attack_speed_bonus", 0.30D)
                : ImplantSettings.stat("zetatech_berserk", "movement_speed_bonus", 0.50D);
        AttributeModifier old = attribute.getModifier(key);
        // Skips the remove-and-add when the existing modifier already has the wanted amount, so
        // calling this every tick leaves attributes untouched.
        if (old != null && old.amount() == amount) return;
        attribute.removeModifier(key);
        // ADD_MULTIPLIED_TOTAL scales the final value by 1 plus the amount, e.g. 0.30 makes attack
        // speed 1.3 times its total.
        if (amount != 0.0D)
            attribute.addTransientModifier(new AttributeModifier(key, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    public static void tick(Player p) {
        if (p.level().isClientSide()) return;
        if (state(p).activeTicks() > 0) {
            // Losing the implant mid-run ends it with no heal.
            if (!Implant.ZETATECH_BERSERK.active(p)) { end(p, false); return; }
            if (state(p).slamming() && p.onGround()) impact(p);
            // On the last active tick the run ends with its reward and returns, so the state is
            // not advanced again that tick.
            if (state(p).activeTicks() == 1) {
                end(p, true);
                return;
            }
            // Repeated each active tick so an item use that slipped past the use handlers is
            // dropped.
            p.stopUsingItem();
        }
        state(p, state(p).tick());
        attributes(p);
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // Drives tick for every player in every level after each server tick.
        for (ServerLevel level : event.getServer().getAllLevels()) for (ServerPlayer p : level.players()) tick(p);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void incoming(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        // A berserk player's own firearm hits, where the direct source is the player itself rather
        // than a projectile, are cancelled outright.
        if (event.getSource().getEntity() instanceof Player attacker && active(attacker) && event.getSource().getDirectEntity() == attacker
                && GunCyberware.firearmDamage(event.getSource())) { event.setCanceled(true); return; }
        // Damage tagged to bypass invulnerability and true damage still reach a berserk player.
        if (!(event.getEntity() instanceof Player p) || !active(p)
                || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY) || TrueDamage.is(event.getSource())) return;
        // The attack is handed to EnemyKills before cancelling, so the attacker is still recorded
        // even though no damage lands.
        EnemyKills.recordAttack(event);
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void meleeDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide() || !(event.getSource().getEntity() instanceof Player attacker)
                || !active(attacker) || !ImplantEffects.melee(event.getSource())) return;
        event.setAmount(event.getAmount() * (1.0F + damageBonus(attacker)));
    }

    public static float damageBonus(Player p) {
        // Bonus grows linearly with missing health up to the cap, e.g. 10 of 20 health missing
        // gives 0.5 / 0.8 = 0.625 of 0.50, so melee deals 1.3125 times; at 80 percent missing or
        // more it is the full 0.50.
        return ImplantSettings.fstat("zetatech_berserk", "maximum_melee_damage_bonus_fraction", 0.50D) * Math.clamp((1.0F - p.getHealth() / p.getMaxHealth())
                / ImplantSettings.fstat("zetatech_berserk", "maximum_bonus_missing_health_fraction", 0.80D), 0.0F, 1.0F);
    }

    public static float protectedHealth(Player p, DamageSource source, float proposed) {
        // Never lets a proposed new health fall below the current one while active, except for
        // damage that bypasses invulnerability.
        return active(p) && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) ? Math.max(proposed, p.getHealth()) : proposed;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void killed(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        // A dying player's own run ends without reward before kill credit is handled.
        if (event.getEntity() instanceof Player dead) end(dead, false);
        Player p = EnemyKills.credit(event);
        if (p == null || !active(p)) return;
        BerserkState s = state(p);
        // Only the credited killer's kill count grows, and only while that player is berserk.
        state(p, new BerserkState(s.activeTicks(), s.cooldown(), s.kills() + 1, s.slamming()));
    }

    @SubscribeEvent public static void mine(PlayerInteractEvent.LeftClickBlock event) { if (active(event.getEntity())) event.setCanceled(true); }
    @SubscribeEvent public static void use(LivingEntityUseItemEvent.Start event) { if (event.getEntity() instanceof Player p && active(p)) event.setCanceled(true); }
    @SubscribeEvent public static void rightClick(PlayerInteractEvent.RightClickItem event) { if (active(event.getEntity())) { event.setCanceled(true); event.setCancellationResult(InteractionResult.FAIL); } }
    @SubscribeEvent public static void rightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Let GorillaCombat's door check through while Berserk is active.
        if (GorillaCombat.checkingDoor()) return;
        if (active(event.getEntity())) { event.setCanceled(true); event.setCancellationResult(InteractionResult.FAIL); }
    }
    @SubscribeEvent public static void interact(PlayerInteractEvent.EntityInteract event) { if (active(event.getEntity())) { event.setCanceled(true); event.setCancellationResult(InteractionResult.FAIL); } }
    @SubscribeEvent public static void interactAt(PlayerInteractEvent.EntityInteractSpecific event) { if (active(event.getEntity())) { event.setCanceled(true); event.setCancellationResult(InteractionResult.FAIL); } }

    /**
     * An empty main hand counts as blunt, as does any item in the blunt-weapons tag.
     */
    public static boolean blunt(Player p) { return p.getMainHandItem().isEmpty() || p.getMainHandItem().is(BLUNT_WEAPONS); }
    public static boolean land(Player p) {
        // Refuses when already on the ground, riding, in water, gliding, holding a non-blunt
        // weapon or already slamming.
        if (p.level().isClientSide() || !active(p) || p.onGround() || p.isPassenger() || p.isInWaterOrBubble()
                || p.isFallFlying() || !blunt(p) || state(p).slamming()) return false;
        BerserkState s = state(p);
        state(p, new BerserkState(s.activeTicks(), s.cooldown(), s.kills(), true));
        // Keeps a quarter of horizontal speed and replaces vertical speed with a fixed downward
        // 1.5.
        p.setDeltaMovement(p.getDeltaMovement().multiply(0.25D, 0.0D, 0.25D).add(0.0D, -1.5D, 0.0D));
        // Flags the velocity change so the server sends it to the client.
        p.hurtMarked = true;
        return true;
    }

    private static void impact(Player p) {
        BerserkState s = state(p);
        // Slamming is cleared first, so a slam that lands in water or after switching to a
        // non-blunt item just ends without effect.
        state(p, new BerserkState(s.activeTicks(), s.cooldown(), s.kills(), false));
        if (!blunt(p) || p.isInWaterOrBubble()) return;
        // The inflated box is a coarse search; the filter then keeps only living enemies within
        // the true circular radius and in line of sight.
        for (LivingEntity enemy : p.level().getEntitiesOfClass(LivingEntity.class,
                p.getBoundingBox().inflate(ImplantSettings.stat("zetatech_berserk", "slam_radius", 4.0D)),
                e -> e.isAlive() && Axolotl.enemy(p, e) && p.distanceToSqr(e) <= Math.pow(ImplantSettings.stat("zetatech_berserk", "slam_radius", 4.0D), 2.0D) && p.hasLineOfSight(e))) {
            enemy.hurt(p.damageSources().playerAttack(p), ImplantSettings.fstat("zetatech_berserk", "slam_damage", 6.0D));
            // The direction is player minus enemy, which pushes each enemy away from the player.
            enemy.knockback(ImplantSettings.stat("zetatech_berserk", "slam_knockback", 0.8D), p.getX() - enemy.getX(), p.getZ() - enemy.getZ());
        }
        if (p.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.POOF, p.getX(), p.getY() + 0.1D, p.getZ(), 30, 1.5D, 0.1D, 1.5D, 0.1D);
            level.playSound(null, p.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.8F, 0.8F);
        }
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { end(event.getEntity(), false); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { end(event.getEntity(), false); }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        Player p = event.getEntity();
        BerserkState s = state(p);
        // A run that was active when the player was cloned is charged the full configured
        // cooldown, while a longer cooldown already running is kept, e.g. 200 remaining ticks
        // stays 200 if that exceeds the configured value.
        state(p, new BerserkState(0, Math.max(s.cooldown(), s.activeTicks() > 0 ? ImplantSettings.cooldown("zetatech_berserk", BerserkState.COOLDOWN) : 0), 0, false));
        attributes(p);
    }
}
