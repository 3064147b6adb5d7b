// Stand-in for the host class net.minecraft.world.level.block.state.BlockBehaviour: block properties and per-state queries.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;

    protected BlockBehaviour(Properties properties) { this.properties = properties; this.hasCollision = properties.hasCollision; }
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return properties.isAir ? Shapes.empty() : Shapes.block(); }
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return hasCollision ? getShape(state, level, pos, context) : Shapes.empty(); }
    protected RenderShape getRenderShape(BlockState state) { return properties.isAir ? RenderShape.INVISIBLE : RenderShape.MODEL; }
    protected boolean isSignalSource(BlockState state) { return false; }
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) { return properties.replaceable; }
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) { return state; }
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) { return InteractionResult.PASS; }
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }

    public static class Properties {
        boolean hasCollision = true, isAir, replaceable;
        MapColor mapColor = MapColor.NONE;
        SoundType soundType = SoundType.STONE;
        PushReaction pushReaction = PushReaction.NORMAL;
        float destroyTime, explosionResistance;

        public static Properties of() { return new Properties(); }
        public Properties mapColor(MapColor color) { mapColor = color; return this; }
        public Properties strength(float destroy, float resist) { destroyTime = destroy; explosionResistance = resist; return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties sound(SoundType sound) { soundType = sound; return this; }
        public Properties pushReaction(PushReaction reaction) { pushReaction = reaction; return this; }
        public Properties noCollission() { hasCollision = false; return this; }
        /**
         * Also makes the block replaceable and collisionless, whereas vanilla air() only marks it
         * as air.
         */
        public Properties air() { isAir = true; replaceable = true; return noCollission(); }
        /**
         * This setter and the ones down to liquid() are ignored here, whereas vanilla records
         * each.
         */
        public Properties requiresCorrectToolForDrops() { return this; }
        public Properties noOcclusion() { return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties noLootTable() { return this; }
        public Properties liquid() { return this; }
    }

    public abstract static class BlockStateBase {
        private final Block owner;
        private final Map<Property<?>, Comparable<?>> values;
        private final StateDefinition<Block, BlockState> definition;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) { this.owner = owner; this.values = values; this.definition = owner.getStateDefinition(); }
        public Block getBlock() { return owner; }
        protected BlockState asState() { return (BlockState) this; }
        public boolean is(Block block) { return owner == block; }
        public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.isInTag(tag, owner); }
        public boolean isAir() { return owner.properties.isAir; }
        public Collection<Property<?>> getProperties() { return definition.getProperties(); }
        public <T extends Comparable<T>> java.util.Optional<T> getOptionalValue(Property<T> property) { return hasProperty(property) ? java.util.Optional.of(getValue(property)) : java.util.Optional.empty(); }
        /**
         * A face counts as sturdy only when a single box of the collision shape reaches it and
         * spans it. Vanilla tests the whole support shape, so a face covered by several boxes is
         * sturdy there but not here.
         */
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
            for (net.minecraft.world.phys.AABB b : getCollisionShape(level, pos).toAabbs()) {
                double[] lo = {b.minX, b.minY, b.minZ}, hi = {b.maxX, b.maxY, b.maxZ};
                int a = face.getAxis().ordinal();
                boolean reaches = face.getStepX() + face.getStepY() + face.getStepZ() > 0 ? hi[a] >= 1 : lo[a] <= 0, covers = true;
                for (int i = 0; i < 3; i++) if (i != a && (lo[i] > 0 || hi[i] < 1)) covers = false;
                if (reaches && covers) return true;
            }
            return false;
        }
        public boolean hasProperty(Property<?> property) { return values.containsKey(property); }
        @SuppressWarnings("unchecked")
        public <T extends Comparable<T>> T getValue(Property<T> property) {
            Comparable<?> v = values.get(property);
            if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
            return (T) v;
        }
        public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
            if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
            Map<Property<?>, Comparable<?>> next = new java.util.HashMap<>(values);
            next.put(property, value);
            return definition.state(next);
        }
        public <T extends Comparable<T>> BlockState cycle(Property<T> property) {
            List<T> all = property.getPossibleValues();
            return setValue(property, all.get((all.indexOf(getValue(property)) + 1) % all.size()));
        }
        public VoxelShape getShape(BlockGetter level, BlockPos pos) { return owner.getShape(asState(), level, pos, CollisionContext.empty()); }
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return owner.getCollisionShape(asState(), level, pos, CollisionContext.empty()); }
        public RenderShape getRenderShape() { return owner.getRenderShape(asState()); }
        public boolean canBeReplaced(BlockPlaceContext context) { return owner.canBeReplaced(asState(), context); }
        public BlockState updateShape(Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) { return owner.updateShape(asState(), direction, neighbor, level, pos, neighborPos); }
        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) { return owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit); }
        public boolean isSignalSource() { return owner.isSignalSource(asState()); }
        public int getSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.getSignal(asState(), level, pos, direction); }
        public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.getDirectSignal(asState(), level, pos, direction); }
        /**
         * Uses a different hash from vanilla's position seed, so variation seeded from it will not
         * match the game.
         */
        public long getSeed(BlockPos pos) { return pos.asLong() * 0x9E3779B97F4A7C15L; }
        @Override public String toString() { return owner + (values.isEmpty() ? "" : values.toString()); }
    }
}
