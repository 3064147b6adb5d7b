// Stand-in for the host class net.minecraft.world.damagesource.DamageSources: builds sources from the level's DAMAGE_TYPE registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSources {
    private final RegistryAccess registryAccess;

    public DamageSources(RegistryAccess registryAccess) { this.registryAccess = registryAccess; }

    private Holder<DamageType> type(ResourceKey<DamageType> key) { return registryAccess.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(key); }
    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) { return new DamageSource(type(key), direct, causing); }

    public DamageSource generic() { return source(DamageTypes.GENERIC, null, null); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL, null, null); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); }
    public DamageSource magic() { return source(DamageTypes.MAGIC, null, null); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource thrown(Entity direct, Entity causing) { return source(DamageTypes.THROWN, direct, causing); }
    /**
     * Always uses the plain explosion type in this stub, unlike vanilla, which picks the player
     * explosion type when both entities are given.
     */
    public DamageSource explosion(Entity direct, Entity causing) { return source(DamageTypes.EXPLOSION, direct, causing); }
    public DamageSource badRespawnPointExplosion(Vec3 position) { return new DamageSource(type(DamageTypes.BAD_RESPAWN_POINT), position); }
}
