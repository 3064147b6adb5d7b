/*
 * A server-side marker entity that stands in for a severed limb while its physics sub-level
 * exists. After construction, configure gives it the sub-level's UUID, a copy of the limb item and
 * a starting position. Each server tick it moves to the sub-level's transformed centre and counts
 * down its lifetime. When the time is up or the sub-level is gone, finish removes any live
 * sub-level, shows smoke, drops the item and discards the entity. A destroying removal takes the
 * same path, and the UUID, item and countdown are saved with the entity.
 */
package com.norlatix.body;

import com.norlatix.compat.SableCompatibility;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * A short-lived marker for a severed limb. It follows the limb's physics sub-level while that
 * exists, and when its time runs out or the sub-level is gone it removes the sub-level and drops
 * the limb's item.
 */
public final class DetachedLimb extends Entity {
    /** Lifetime in ticks. */
    public static final int LIFETIME = 60;

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "norlatix");

    public static final DeferredHolder<EntityType<?>, EntityType<DetachedLimb>> TYPE =
            ENTITIES.register("detached_limb", () -> EntityType.Builder.of(DetachedLimb::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F)
                    .clientTrackingRange(4)
                    .updateInterval(20)
                    .build("detached_limb"));

    /**
     * The sub-level to follow; null until configured and again after finish, and while null the
     * next server tick finishes the entity.
     */
    private UUID physics;
    private ItemStack item = ItemStack.EMPTY;
    /**
     * Counts down once per server tick, so 60 ticks lasts about three seconds at the usual 20
     * ticks per second.
     */
    private int remaining = LIFETIME;

    public DetachedLimb(EntityType<? extends DetachedLimb> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    /**
     * The item is copied, so later changes to the caller's stack do not change what drops.
     */
    public void configure(UUID physics, ItemStack item, Vec3 position) {
        this.physics = physics;
        this.item = item.copy();
        setPos(position);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (physics != null) {
            tag.putUUID("Physics", physics);
        }
        if (!item.isEmpty()) {
            tag.put("Item", item.save(registryAccess()));
        }
        tag.putInt("Remaining", remaining);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        physics = tag.hasUUID("Physics") ? tag.getUUID("Physics") : null;
        item = ItemStack.parseOptional(registryAccess(), tag.getCompound("Item"));
        // A saved count outside 0..LIFETIME is clamped; a stored 0 finishes on the next tick,
        // because the pre-decrement gives -1.
        remaining = Math.clamp(tag.getInt("Remaining"), 0, LIFETIME);
    }

    @Override
    public void tick() {
        super.tick();
        // Client copies only tick the base entity, since all following and cleanup run on the
        // server.
        if (isRemoved() || !(level() instanceof ServerLevel world)) {
            return;
        }

        ServerSubLevelContainer container = SableCompatibility.loaded() ? SubLevelContainer.getContainer(world) : null;
        // Without the physics mod loaded the container is null, so the sub-level is null and the
        // entity finishes on its first server tick.
        SubLevel sublevel = physics != null && container != null ? container.getSubLevel(physics) : null;

        if (sublevel != null && !sublevel.isRemoved()) {
            Vec3 local = Vec3.atCenterOf(sublevel.getPlot().getCenterBlock());
            Vec3 center = sublevel.logicalPose().transformPosition(local);
            setPos(center);
        }

        // Stops when its time runs out or when there is no live sub-level to follow.
        if (--remaining <= 0 || sublevel == null || sublevel.isRemoved()) {
            finish(world);
        }
    }

    private void finish(ServerLevel world) {
        ServerSubLevelContainer container = SableCompatibility.loaded() ? SubLevelContainer.getContainer(world) : null;
        // Looked up again because finish is also reached from remove, where no sub-level lookup
        // has been done.
        SubLevel sublevel = physics != null && container != null ? container.getSubLevel(physics) : null;

        if (sublevel != null && !sublevel.isRemoved()) {
            container.removeSubLevel(sublevel, SubLevelRemovalReason.REMOVED);
        }

        physics = null;
        ItemStack held = item;
        item = ItemStack.EMPTY;

        // A puff of smoke where the limb vanishes.
        world.sendParticles(ParticleTypes.POOF, getX(), getY(), getZ(), 8, 0.15, 0.2, 0.15, 0.02);

        if (!held.isEmpty()) {
            ItemEntity drop = new ItemEntity(world, getX(), getY(), getZ(), held);
            drop.setDefaultPickUpDelay();
            world.addFreshEntity(drop);
        }

        // Calls the base remove so the override below does not run finish a second time.
        super.remove(RemovalReason.DISCARDED);
    }

    /**
     * Destroying the entity on the server goes through the same path as expiry, so the sub-level
     * is cleaned up and the item still drops.
     */
    @Override
    public void remove(RemovalReason reason) {
        // Only a destroying removal of a live server entity goes through finish; other reasons
        // fall through to the plain removal.
        if (reason.shouldDestroy() && !isRemoved() && level() instanceof ServerLevel world) {
            finish(world);
            return;
        }

        super.remove(reason);
    }
}
