// Stand-in for the host class net.minecraft.world.entity.Entity: plain position, rotation, motion, riding and data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMountEvent;

public class Entity implements IAttachmentHolder, SyncedDataHolder {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = IDS.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO, deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public double xo, yo, zo, xOld, yOld, zOld;
    public float yRotO, xRotO, fallDistance;
    public int tickCount, invulnerableTime;
    public boolean noPhysics, hasImpulse, hurtMarked, horizontalCollision;
    private boolean onGround, shiftKeyDown, sprinting, swimming, invisible, noGravity;
    private int remainingFireTicks;
    private Pose pose = Pose.STANDING;
    private EntityDimensions dimensions;
    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private final CompoundTag persistentData = new CompoundTag();

    public Entity(EntityType<?> type, Level level) {
        this.type = type; this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        entityData = builder.build();
        dimensions = type == null ? EntityDimensions.scalable(0.6F, 1.8F) : type.getDimensions();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> data) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}
    protected void addAdditionalSaveData(CompoundTag tag) {}
    /**
     * Only the UUID, NeoForge data and subclass data are written here; vanilla also saves
     * position, motion, rotation and the other entity fields.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) { tag.putUUID("UUID", uuid); tag.put("NeoForgeData", persistentData.copy()); addAdditionalSaveData(tag); return tag; }
    public SynchedEntityData getEntityData() { return entityData; }
    public CompoundTag getPersistentData() { return persistentData; }

    public Level level() { return level; }
    protected void setLevel(Level level) { this.level = level; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public RandomSource getRandom() { return random; }
    /**
     * Gives the literal registry path, unlike vanilla, which uses the custom name or the type's
     * translated description.
     */
    public Component getName() { ResourceLocation key = type == null ? null : EntityType.getKey(type); return Component.literal(key == null ? "entity" : key.getPath()); }
    public Component getDisplayName() { return getName(); }

    /**
     * Only saves old position, counts ticks and moves riders to this entity's position; vanilla's
     * base tick also handles fire, fluids and falling.
     */
    public void tick() { setOldPosAndRot(); tickCount++; for (Entity p : List.copyOf(passengers)) positionRider(p, Entity::setPos); }
    public void handleEntityEvent(byte id) {}
    public boolean hurt(DamageSource source, float amount) { return false; }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) { removalReason = reason; stopRiding(); ejectPassengers(); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public boolean shouldBeSaved() { return removalReason == null || removalReason.shouldSave(); }
    public boolean isPickable() { return false; }
    public boolean isSpectator() { return false; }
    public boolean isAlliedTo(Entity other) { return false; }
    /**
     * Spawns at this entity's feet with no empty-stack check, client-side guard or pickup delay,
     * all of which vanilla applies.
     */
    public ItemEntity spawnAtLocation(ItemStack stack) { ItemEntity e = new ItemEntity(level, getX(), getY(), getZ(), stack); level.addFreshEntity(e); return e; }

    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getY(double scale) { return getY() + getBbHeight() * scale; }
    public double getEyeY() { return getY() + getEyeHeight(); }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(getX(), getY(), getZ()); }
    public Vec3 getPosition(float partial) { return new Vec3(xo + (getX() - xo) * partial, yo + (getY() - yo) * partial, zo + (getZ() - zo) * partial); }
    public Vec3 getEyePosition() { return position.add(0, getEyeHeight(), 0); }
    public Vec3 getEyePosition(float partial) { return getPosition(partial).add(0, getEyeHeight(), 0); }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void moveTo(Vec3 pos) { setPos(pos); setOldPosAndRot(); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); setYRot(yRot); setXRot(xRot); setOldPosAndRot(); }
    public void setOldPosAndRot() { xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ(); yRotO = yRot; xRotO = xRot; }
    public double distanceTo(Entity e) { return Math.sqrt(distanceToSqr(e)); }
    public double distanceToSqr(Entity e) { return position.distanceToSqr(e.position()); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }

    public Direction getDirection() { return Direction.fromYRot(yRot); }
    public float getYRot() { return yRot; }
    public void setYRot(float v) { yRot = v; }
    public float getXRot() { return xRot; }
    public void setXRot(float v) { xRot = v; }
    public float getYHeadRot() { return 0; }
    public void setYHeadRot(float v) {}
    public void setYBodyRot(float v) {}
    public float getViewXRot(float partial) { return partial == 1 ? xRot : xRotO + (xRot - xRotO) * partial; }
    public float getViewYRot(float partial) { return partial == 1 ? yRot : yRotO + (yRot - yRotO) * partial; }
    public Vec3 getLookAngle() { return getViewVector(1); }
    public Vec3 getViewVector(float partial) { return Vec3.directionFromRotation(getViewXRot(partial), getViewYRot(partial)); }
    /**
     * The fluids flag is ignored here and fluids are never hit, unlike vanilla, which clips
     * against any fluid when it is true.
     */
    public HitResult pick(double range, float partial, boolean fluids) {
        Vec3 from = getEyePosition(partial);
        return level.clip(new ClipContext(from, from.add(getViewVector(partial).scale(range)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, this));
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void push(Vec3 v) { deltaMovement = deltaMovement.add(v); hasImpulse = true; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean v) { onGround = v; }
    protected double getDefaultGravity() { return 0; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean v) { noGravity = v; }

    public EntityDimensions getDimensions(Pose pose) { return type == null ? dimensions : type.getDimensions(); }
    public void refreshDimensions() { dimensions = getDimensions(pose); }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public AABB getBoundingBox() { double w = getBbWidth() / 2; return new AABB(getX() - w, getY(), getZ() - w, getX() + w, getY() + getBbHeight(), getZ() + w); }

    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean v) { shiftKeyDown = v; }
    public boolean isCrouching() { return pose == Pose.CROUCHING; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean v) { sprinting = v; }
    public boolean isSwimming() { return swimming; }
    public void setSwimming(boolean v) { swimming = v; }
    public boolean isVisuallySwimming() { return pose == Pose.SWIMMING; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean v) { invisible = v; }
    /**
     * Only the invisible flag counts here; vanilla also lets spectators and teammates see the
     * entity.
     */
    public boolean isInvisibleTo(Player player) { return isInvisible(); }
    /**
     * Always false here, unlike vanilla, which tracks fluid contact each tick.
     */
    public boolean isInWater() { return false; }
    public boolean isInWaterOrBubble() { return isInWater(); }
    public boolean isInLava() { return false; }
    public boolean isOnFire() { return remainingFireTicks > 0; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public void clearFire() { remainingFireTicks = 0; }
    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20)); }

    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    public boolean isPassenger() { return vehicle != null; }
    public Entity getVehicle() { return vehicle; }
    public LivingEntity getControllingPassenger() { return null; }
    public Iterable<Entity> getIndirectPassengers() { List<Entity> all = new ArrayList<>(); for (Entity p : passengers) { all.add(p); p.getIndirectPassengers().forEach(all::add); } return all; }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }
    public boolean startRiding(Entity target) { return startRiding(target, false); }
    public boolean startRiding(Entity target, boolean force) {
        if (target == this || target == vehicle || (!force && !target.canAddPassenger(this))) return false;
        if (NeoForge.EVENT_BUS.post(new EntityMountEvent(this, target, true)).isCanceled()) return false;
        stopRiding();
        if (vehicle != null) return false;
        vehicle = target; target.passengers.add(this); target.positionRider(this, Entity::setPos); syncVehicle(); return true;
    }
    public void stopRiding() {
        if (vehicle == null || NeoForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, false)).isCanceled()) return;
        Entity old = vehicle;
        old.passengers.remove(this); vehicle = null; syncVehicle();
        if (this instanceof LivingEntity living && !old.isRemoved()) setPos(old.getDismountLocationForPassenger(living));
    }
    // The client's own player rides what its server player rides, as the host's passenger sync makes it.
    private void syncVehicle() { Entity local = Minecraft.getInstance().player; if (this instanceof ServerPlayer && local != null && local.uuid.equals(uuid)) local.vehicle = vehicle; }
    public void ejectPassengers() { for (Entity p : List.copyOf(passengers)) p.stopRiding(); }
    /**
     * Places the rider exactly at this entity's position, unlike vanilla, which uses the vehicle's
     * passenger attachment point.
     */
    protected void positionRider(Entity passenger, MoveFunction move) { if (hasPassenger(passenger)) move.accept(passenger, getX(), getY(), getZ()); }
    public void onPassengerTurned(Entity passenger) {}
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) { return position.add(0, getBbHeight(), 0); }
    public boolean shouldRiderSit() { return true; }

    @FunctionalInterface
    public interface MoveFunction { void accept(Entity entity, double x, double y, double z); }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);
        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }
}
