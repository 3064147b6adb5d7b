/*
 * Marks player-thrown tridents as charged when they join a server level. On a damaging ranged hit
 * by a player, it spends that mark once to heal and restore hunger through Feedback Circuit and
 * Electromag Recycler. The mark is a boolean under CHARGED in the projectile's persistent data.
 * charged() sets it, and hit() clears it before applying any restore. ranged() decides which
 * damage sources take part.
 */
package com.norlatix.cyberware;

import com.norlatix.compat.guns.GunCyberware;
import com.norlatix.config.ImplantSettings;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber(modid = "norlatix")
public final class RangedHits {
    /**
     * Persistent-data key for the mark; hit() treats false and absent alike, but trident() tests
     * presence, so a spent false mark is never re-armed.
     */
    public static final String CHARGED = "norlatix_charged_tech";

    /** Whether a source counts as ranged. Firearm damage always does; otherwise melee sources never do. */
    public static boolean ranged(DamageSource source) {
        // && binds tighter than ||, so firearm damage passes alone; any other source must be
        // non-melee and either carry the projectile tag or come directly from a Projectile.
        return GunCyberware.firearmDamage(source)
                || !ImplantEffects.melee(source) && (source.is(DamageTypeTags.IS_PROJECTILE) || source.getDirectEntity() instanceof Projectile);
    }

    /**
     * Marks a projectile as charged. Feedback Circuit and Electromag Recycler read the mark on a
     * hit and clear it, so each shot restores at most once.
     */
    public static void charged(Projectile projectile) {
        projectile.getPersistentData().putBoolean(CHARGED, true);
    }

    @SubscribeEvent
    public static void trident(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof ThrownTrident trident)) {
            return;
        }
        // contains() rather than getBoolean() keeps a trident whose mark was already spent from
        // being recharged when the same entity joins a level again.
        if (trident.getOwner() instanceof Player && !trident.getPersistentData().contains(CHARGED)) {
            charged(trident);
        }
    }

    @SubscribeEvent
    public static void hit(LivingDamageEvent.Post event) {
        // Needs server side, damage left after reductions, a ranged source caused by a player, and
        // a direct entity, since that entity's data holds the mark.
        if (event.getEntity().level().isClientSide() || event.getNewDamage() <= 0.0F || !ranged(event.getSource())
                || !(event.getSource().getEntity() instanceof Player p) || event.getSource().getDirectEntity() == null
                || !EnemyKills.eligible(p, event.getEntity())) {
            return;
        }
        CompoundTag data = event.getSource().getDirectEntity().getPersistentData();
        if (!data.getBoolean(CHARGED)) {
            return;
        }
        // Cleared before restoring, so a second hit by the same projectile finds false and returns
        // at the check above.
        data.putBoolean(CHARGED, false);
        if (Implant.FEEDBACK_CIRCUIT.active(p)) {
            // Both implants stack when active; with 20 max health the defaults heal 0.7 plus 1.0.
            // Hunger is restored from the same config key.
            p.heal(p.getMaxHealth() * ImplantSettings.fstat("feedback_circuit", "restore_fraction", 0.035F));
            ImplantEffects.restoreHunger(p, ImplantSettings.fstat("feedback_circuit", "restore_fraction", 0.035));
        }
        if (Implant.ELECTROMAG_RECYCLER.active(p)) {
            p.heal(p.getMaxHealth() * ImplantSettings.fstat("electromag_recycler", "restore_fraction", 0.05F));
            ImplantEffects.restoreHunger(p, ImplantSettings.fstat("electromag_recycler", "restore_fraction", 0.05));
        }
    }
}
