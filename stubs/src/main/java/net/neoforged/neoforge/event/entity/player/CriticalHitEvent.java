// Stand-in for NeoForge net.neoforged.neoforge.event.entity.player.CriticalHitEvent: decides whether a melee hit is critical and its multiplier.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class CriticalHitEvent extends PlayerEvent {
    private final Entity target;
    /**
     * Final, so listeners cannot make a hit critical, unlike NeoForge's setCriticalHit.
     */
    private final boolean criticalHit;
    private float damageMultiplier;
    public CriticalHitEvent(Player player, Entity target, float damageMultiplier, boolean criticalHit) { super(player); this.target = target; this.damageMultiplier = damageMultiplier; this.criticalHit = criticalHit; }
    public Entity getTarget() { return target; }
    public boolean isCriticalHit() { return criticalHit; }
    public float getDamageMultiplier() { return damageMultiplier; }
    public void setDamageMultiplier(float multiplier) { damageMultiplier = multiplier; }
}
