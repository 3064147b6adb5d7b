/*
 * Tests passive implants by raising the events they react to: armor read after a tick,
 * incoming-damage events posted straight to the NeoForge bus, mobs killed with player-attack
 * damage, a trident hit, and lethal hits on the player. Each test puts its player at its own x on
 * the shared host and checks armor, event amounts or health as exact numbers.
 */
package com.norlatix.cyberware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.junit.jupiter.api.Test;

/** Passive implants, installed as surgery installs them, act through the host's damage, death and tick events. */
class ImplantEffectsTest {

    private static ServerPlayer wearer(String name, double x, Implant... implants) {
        ServerPlayer player = Booted.HOST.login(name);
        player.moveTo(x, 64, 0, 0, 0);
        for (Implant implant : implants) assertTrue(Installing.installStack(player, implant.stack()), implant.id);
        return player;
    }

    @Test
    void subdermalArmorRaisesArmor() {
        ServerPlayer player = wearer("EffectsArmor", 3000);
        // No implants yet, so base armor reads 0.
        assertEquals(0, player.getAttributeValue(Attributes.ARMOR));
        assertTrue(Installing.installStack(player, Implant.SUBDERMAL_ARMOR.stack()));
        // Armor is read after one host tick.
        Booted.HOST.tick(1);
        assertEquals(1.5, player.getAttributeValue(Attributes.ARMOR), 1e-9);
    }

    @Test
    void painEditorLowersIncomingDamage() {
        ServerPlayer player = wearer("EffectsPainEditor", 3010, Implant.PAIN_EDITOR);
        // post returns the event, so its amount after every listener ran is read directly.
        var event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(player,
                new DamageContainer(player.damageSources().generic(), 10)));
        assertEquals(9, event.getAmount(), 1e-4);
        // Same 10 damage, but from TrueDamage's source; only the source differs from the first
        // post.
        var trueDamage = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(player,
                new DamageContainer(TrueDamage.source(player), 10)));
        assertEquals(10, trueDamage.getAmount(), 1e-4, "true damage is not edited");
    }

    private static void kill(ServerPlayer player, Mob mob) {
        // Two blocks along x from the player, then added to the level before the hit.
        mob.moveTo(player.getX() + 2, 64, 0, 0, 0);
        Booted.HOST.level.addFreshEntity(mob);
        // 1000 player-attack damage kills outright and names the player as attacker.
        mob.hurt(player.damageSources().playerAttack(player), 1000);
        assertFalse(mob.isAlive());
        mob.discard();
    }

    @Test
    void healOnKillHealsOnAnEnemyKillOnly() {
        ServerPlayer player = wearer("EffectsHealOnKill", 3020, Implant.HEAL_ON_KILL);
        player.setHealth(10);
        kill(player, new Mob(EntityType.PILLAGER, Booted.HOST.level));
        assertEquals(10, player.getHealth(), 1e-4, "a mob that never attacked is no enemy");
        kill(player, EntityType.SKELETON.create(Booted.HOST.level));
        // The skeleton kill heals 7.5% of 20: 1.5, so 10 becomes 11.5.
        assertEquals(10 + 20 * 0.075F, player.getHealth(), 1e-4);
    }

    @Test
    void feedbackCircuitRestoresWhenAThrownTridentHitsAnEnemy() {
        ServerPlayer player = wearer("EffectsFeedback", 3040, Implant.FEEDBACK_CIRCUIT);
        player.setHealth(10);
        ThrownTrident trident = EntityType.TRIDENT.create(Booted.HOST.level);
        trident.setOwner(player);
        Booted.HOST.level.addFreshEntity(trident);
        // This skeleton is never added to the level; thrown damage from the player-owned trident
        // is enough to restore health.
        EntityType.SKELETON.create(Booted.HOST.level).hurt(player.damageSources().thrown(trident, player), 1);
        // 3.5% of 20 is 0.7, so health reads 10.7.
        assertEquals(10 + 20 * 0.035F, player.getHealth(), 1e-4);
        trident.discard();
    }

    @Test
    void secondHeartSavesOneLethalHit() {
        ServerPlayer player = wearer("EffectsSecondHeart", 3030, Implant.SECOND_HEART);
        player.hurt(player.damageSources().generic(), 1000);
        assertTrue(player.isAlive());
        // The save leaves the player at full health, not just alive.
        assertEquals(player.getMaxHealth(), player.getHealth());
        player.hurt(player.damageSources().generic(), 1000);
        assertFalse(player.isAlive(), "the second heart is on cooldown");
    }
}
