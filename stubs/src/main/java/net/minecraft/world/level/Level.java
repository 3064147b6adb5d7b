// Stand-in for the host class net.minecraft.world.level.Level: block states, block entities and entities in maps, plus ray clipping.
package net.minecraft.world.level;

import java.util.*;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether"), END = key("the_end");
    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess = RegistryAccess.EMPTY;
    private DamageSources damageSources;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    private long gameTime, dayTime;

    public Level() { this(OVERWORLD, false); }
    public Level(ResourceKey<Level> dimension, boolean isClientSide) { this.dimension = dimension; this.isClientSide = isClientSide; }
    private static ResourceKey<Level> key(String path) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path)); }

    @Override public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public DimensionType dimensionType() { return new DimensionType(dimension != NETHER && dimension != END); }
    public RegistryAccess registryAccess() { return registryAccess; }
    public DamageSources damageSources() { if (damageSources == null) damageSources = new DamageSources(registryAccess()); return damageSources; }
    /**
     * Always null here, where a vanilla server level returns its server.
     */
    public MinecraftServer getServer() { return null; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    /**
     * Advances day time unconditionally; vanilla does so only while the daylight-cycle rule is on.
     */
    public void tickTime() { gameTime++; dayTime++; }

    @Override public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    /**
     * Flags are ignored and neighbour shapes are always updated recursively, whereas vanilla
     * honours the flags that skip shape updates or notifications.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        if (old.getBlock() != state.getBlock()) {
            removeBlockEntity(pos);
            if (state.getBlock() instanceof EntityBlock eb) { BlockEntity be = eb.newBlockEntity(pos, state); if (be != null) setBlockEntity(be); }
        } else if (blockEntities.get(pos) != null) blockEntities.get(pos).setBlockState(state);
        for (Direction d : Direction.values()) {
            BlockPos np = pos.relative(d);
            BlockState ns = getBlockState(np), updated = ns.updateShape(d.getOpposite(), state, this, np, pos);
            if (updated != ns) setBlock(np, updated, flags);
        }
        return true;
    }
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public void setBlockEntity(BlockEntity be) { be.setLevel(this); be.clearRemoved(); blockEntities.put(be.getBlockPos(), be); }
    public void removeBlockEntity(BlockPos pos) { BlockEntity be = blockEntities.remove(pos); if (be != null) be.setRemoved(); }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            if (be.isRemoved() || !(be.getBlockState().getBlock() instanceof EntityBlock eb)) continue;
            BlockEntityTicker ticker = eb.getTicker(this, be.getBlockState(), be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), be.getBlockState(), be);
        }
    }
    /**
     * Every position counts as loaded, whereas vanilla checks chunk state.
     */
    public boolean isLoaded(BlockPos pos) { return true; }
    public boolean hasChunkAt(BlockPos pos) { return true; }
    /**
     * Fixed bounds, whereas vanilla reads them from the dimension type.
     */
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    public boolean isInWorldBounds(BlockPos pos) { return pos.getY() >= getMinBuildHeight() && pos.getY() < getMaxBuildHeight(); }
    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
    /**
     * Always true, whereas a vanilla server level checks spawn protection and the world border.
     */
    public boolean mayInteract(Player player, BlockPos pos) { return true; }
    /**
     * Does nothing, so neighbours are never notified, whereas vanilla calls their neighborChanged.
     */
    public void neighborChanged(BlockPos pos, Block neighbor, BlockPos from) { }
    public void updateNeighborsAt(BlockPos pos, Block block) { }

    public boolean addFreshEntity(Entity entity) { if (entities.contains(entity) || NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false; entities.add(entity); return true; }
    public Entity getEntity(int id) { for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e; return null; }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities)) if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }
    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities(null, box, type::isInstance)) if (filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
    public Player getPlayerByUUID(UUID id) { for (Player p : players()) if (p.getUUID().equals(id)) return p; return null; }
    public GameRules getGameRules() { return gameRules; }
    public List<? extends Player> players() { return entities.stream().filter(e -> e instanceof Player && !e.isRemoved()).map(Player.class::cast).toList(); }

    /**
     * Walks the cells along the segment and tests only block shapes: fluids are ignored, unlike
     * vanilla, and the walk stops after 4096 cells.
     */
    public BlockHitResult clip(ClipContext c) {
        Vec3 from = c.getFrom(), to = c.getTo(), d = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double dx = sx == 0 ? Double.MAX_VALUE : 1 / Math.abs(d.x), dy = sy == 0 ? Double.MAX_VALUE : 1 / Math.abs(d.y), dz = sz == 0 ? Double.MAX_VALUE : 1 / Math.abs(d.z);
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - from.x : from.x - x) * dx;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - from.y : from.y - y) * dy;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - from.z : from.z - z) * dz;
        for (int steps = 0; steps < 4096; steps++) {
            BlockHitResult hit = clipBlock(c, new BlockPos(x, y, z), from, to);
            if (hit != null) return hit;
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx <= ty && tx <= tz) { x += sx; tx += dx; } else if (ty <= tz) { y += sy; ty += dy; } else { z += sz; tz += dz; }
        }
        return BlockHitResult.miss(to, Direction.getNearest(d.x, d.y, d.z), BlockPos.containing(to));
    }
    private BlockHitResult clipBlock(ClipContext c, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return null;
        double[] best = null;
        for (AABB box : c.getBlockShape(state, this, pos).toAabbs()) {
            double[] t = box.move(pos.getX(), pos.getY(), pos.getZ()).clipT(from, to);
            if (t != null && (best == null || t[0] < best[0])) best = t;
        }
        if (best == null) return null;
        Vec3 d = to.subtract(from);
        Direction face = best[1] < 0 ? Direction.getNearest(-d.x, -d.y, -d.z)
                : best[1] == 0 ? (best[2] > 0 ? Direction.WEST : Direction.EAST) : best[1] == 1 ? (best[2] > 0 ? Direction.DOWN : Direction.UP) : (best[2] > 0 ? Direction.NORTH : Direction.SOUTH);
        return new BlockHitResult(from.lerp(to, best[0]), face, pos, best[1] < 0);
    }
    /**
     * Checks only block collision shapes, whereas vanilla also considers the world border and
     * solid entities.
     */
    public boolean noCollision(Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB b : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) if (b.move(x, y, z).intersects(box)) return false;
                }
        return true;
    }

    /**
     * Sounds, particles, entity events and explosions from here down all do nothing.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { }
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { }
    public void broadcastEntityEvent(Entity entity, byte event) { }
    public void explode(Entity source, DamageSource damage, ExplosionDamageCalculator calculator, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) { }
    public void explode(Entity source, DamageSource damage, ExplosionDamageCalculator calculator, Vec3 at, float radius, boolean fire, ExplosionInteraction interaction) { explode(source, damage, calculator, at.x, at.y, at.z, radius, fire, interaction); }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }
}
