/*
 * Captures afterimages of moving rigs, which are Sable sub-levels and Create contraption entities,
 * and draws both those afterimages and the live rigs. prepare runs once per frame before either
 * render method. It works out each rig's placement, asks the rig's Trail whether a new sample is
 * due, bakes or reuses a static block mesh per rig UUID, and records dynamic block-entity and
 * actor geometry into a fresh mesh for each sample. renderEchoes then draws the stored echoes in
 * their frame colour, and renderLive draws the rigs queued in CURRENT. All of this shares static
 * maps keyed by rig UUID, which prepare prunes at the end of each frame and clears whenever the
 * client level changes.
 */
package com.norlatix.client.sandevistan;

import com.norlatix.compat.SableCompatibility;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.contraptions.render.ClientContraption;
import com.simibubi.create.content.contraptions.render.ContraptionMatrices;
import com.simibubi.create.foundation.virtualWorld.VirtualRenderWorld;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.ClientLevelPlot;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.apache.commons.lang3.tuple.MutablePair;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class SandevistanRigEffects {
    /**
     * One Trail per rig id; a trail outlives its rig's active state until all of its echoes have
     * expired.
     */
    private static final Map<UUID, Trail> TRAILS = new HashMap<>();
    /**
     * Baked static geometry per rig id; for Sable rigs the hash is a block-content hash, for
     * Create rigs it is the client structure version.
     */
    private static final Map<UUID, StaticMesh> MESHES = new HashMap<>();
    /**
     * Immediate buffer source shared by both render methods; each one flushes it with endBatch
     * when it finishes.
     */
    private static final MultiBufferSource.BufferSource BUFFERS = MultiBufferSource.immediate(new ByteBufferBuilder(4096));
    /**
     * Sable body ids whose blocks changed; filled by invalidate, consumed by sableStatic and
     * trimmed to existing ids in prepare.
     */
    private static final Set<UUID> DIRTY = new HashSet<>();
    /**
     * Rigs to draw live this frame; only filled when prepare runs with exemption set.
     */
    private static final List<LiveRig> CURRENT = new ArrayList<>();
    private static boolean capturing;
    /**
     * Last client level seen, compared by identity only; a different level wipes every cache.
     */
    private static Object level;

    public static boolean capturing() {
        return capturing;
    }

    public static boolean hasTrails() {
        return !TRAILS.isEmpty();
    }

    public static void clear() {
        TRAILS.clear();
        MESHES.clear();
        CURRENT.clear();
        DIRTY.clear();
        level = null;
    }

    public static void invalidate(BlockPos pos) {
        // With no cached meshes there is nothing to rebuild, so the lookup is skipped.
        if (MESHES.isEmpty() || Minecraft.getInstance().level == null || !SableCompatibility.loaded()) {
            return;
        }
        SubLevel body = Sable.HELPER.getContaining(Minecraft.getInstance().level, pos);
        if (body != null) {
            // A dirty body is rescanned on its next sableStatic call regardless of the 40-tick
            // timer, and its mesh is rebaked even if the hash matches.
            DIRTY.add(body.getUniqueId());
        }
    }

    /**
     * With exemption false, rigs not due for a sample are skipped entirely; with it true, every
     * active rig gets a static mesh and is queued for live drawing.
     */
    public static void prepare(RenderLevelStageEvent event, boolean exemption) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // Ids and meshes belong to the old level, so switching levels starts from empty state.
        if (level != mc.level) {
            clear();
            level = mc.level;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        CURRENT.clear();
        // active holds rigs wanting afterimages this frame; existing holds every rig seen; both
        // drive the pruning at the end.
        Set<UUID> active = new HashSet<>();
        Set<UUID> existing = new HashSet<>();
        ClientSubLevelContainer container = SableCompatibility.loaded() ? SubLevelContainer.getContainer(mc.level) : null;
        if (container != null) {
            for (ClientSubLevel body : container.getAllSubLevels()) {
                UUID id = body.getUniqueId();
                existing.add(id);
                UUID owner = SandevistanClient.rigOwner(body.getUniqueId());
                if (SandevistanClient.afterimages(owner) && !body.isRemoved()) {
                    active.add(id);
                    Pose3dc pose = body.renderPose(partial);
                    // Origin is the render-pose position; local is rotation followed by scale with
                    // no translation, so geometry baked relative to the rotation point turns about
                    // that point.
                    Placement placement = new Placement(new Vec3(pose.position().x(), pose.position().y(), pose.position().z()),
                        new Matrix4f().rotate(new Quaternionf(pose.orientation()))
                            .scale((float) pose.scale().x(), (float) pose.scale().y(), (float) pose.scale().z()));
                    Trail trail = TRAILS.computeIfAbsent(id, ignored -> new Trail());
                    StaticMesh cached = MESHES.get(id);
                    // Before any mesh exists, 1.0 stands in as the radius used by the motion's
                    // rim-distance test.
                    boolean sample = trail.wantsSample(owner, placement, cached == null ? 1.0 : cached.mesh.radius());
                    if (!exemption && !sample) {
                        continue;
                    }
                    // The static mesh is resolved first so the echo shares the same cached mesh
                    // object as the live rig.
                    StaticMesh fixed = sableStatic(body, new org.joml.Vector3d(pose.rotationPoint()));
                    if (sample) {
                        ContraptionMesh.Builder dynamic = new ContraptionMesh.Builder();
                        // Block-entity geometry is recorded under an identity pose into its own
                        // builder, inside capture so capturing() reports true meanwhile.
                        capture(() -> sableDynamic(fixed, partial, new PoseStack(), dynamic));
                        trail.sample(owner, placement, new Shape(fixed.mesh, dynamic.build()));
                    }
                    if (exemption) {
                        CURRENT.add(new LiveRig(placement, fixed, true, null));
                    }
                }
            }
        }
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity instanceof AbstractContraptionEntity contraption && contraption.getContraption() != null) {
                UUID id = entity.getUUID();
                existing.add(id);
                // Contraptions need both immunity and afterimages enabled for their owner before
                // they are tracked.
                if (SandevistanClient.isImmune(entity) && SandevistanClient.afterimages(SandevistanHistory.owner(entity))) {
                    active.add(id);
                    PoseStack placementPose = new PoseStack();
                    // The local transform comes from the contraption's own transforms at this
                    // partial tick; the origin is the interpolated entity position.
                    contraption.applyLocalTransforms(placementPose, partial);
                    Placement placement = new Placement(entity.getPosition(partial), new Matrix4f(placementPose.last().pose()));
                    Trail trail = TRAILS.computeIfAbsent(id, ignored -> new Trail());
                    UUID owner = SandevistanHistory.owner(entity);
                    StaticMesh cached = MESHES.get(id);
                    boolean sample = trail.wantsSample(owner, placement, cached == null ? 1.0 : cached.mesh.radius());
                    if (!exemption && !sample) {
                        continue;
                    }

                    StaticMesh fixed = createStatic(contraption);
                    if (sample) {
                        ContraptionMesh.Builder dynamic = new ContraptionMesh.Builder();
                        capture(() -> createDynamic(contraption, placement, partial, new PoseStack(), dynamic));
                        trail.sample(owner, placement, new Shape(fixed.mesh, dynamic.build()));
                    }
                    if (exemption) {
                        CURRENT.add(new LiveRig(placement, fixed, false, contraption));
                    }
                }
            }
        }
        // Dead echoes are dropped first so the next line sees trails that are really empty.
        TRAILS.values().forEach(t -> t.echoes.removeIf(e -> !e.frame.alive()));
        // A trail is kept after its rig goes inactive until its last echo expires.
        TRAILS.entrySet().removeIf(e -> !active.contains(e.getKey()) && e.getValue().echoes.isEmpty());
        // A mesh is dropped when its rig is gone, or when it is neither active nor backing a
        // trail; a rig that stopped afterimages but still has echoes keeps its mesh.
        MESHES.keySet().removeIf(id -> !existing.contains(id) || (!active.contains(id) && !TRAILS.containsKey(id)));
        DIRTY.retainAll(existing);
    }

    static boolean renderEchoes(RenderLevelStageEvent event) {
        boolean drawn = false;
        for (Trail trail : TRAILS.values()) {
            // Expiry is rechecked here because frames can die between prepare and rendering.
            trail.echoes.removeIf(e -> !e.frame.alive());
            for (Echo echo : trail.echoes) {
                // keep is called for every echo before frustum culling, not only for those drawn.
                EchoCache.keep(echo.shape.fixed);
                EchoCache.keep(echo.shape.moving);
                // The result is ORed so every echo is still drawn after the first success.
                drawn |= draw(event, echo);
            }
        }
        BUFFERS.endBatch();
        return drawn;
    }

    static boolean renderLive(RenderLevelStageEvent event) {
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        boolean drawn = false;
        for (LiveRig rig : CURRENT) {
            EchoCache.keep(rig.fixed.mesh);
            // Cull radius is the mesh radius times the length of the scale vector, plus
            // translation length and half a block; radius 3 at unit scale gives 3 × 1.732 + 0 +
            // 0.5 ≈ 5.70.
            double radius = rig.fixed.mesh.radius() * rig.placement.local.getScale(new Vector3f()).length()
                + rig.placement.local.getTranslation(new Vector3f()).length() + 0.5;
            Vec3 origin = rig.placement.origin;
            // Without a frustum the rig is drawn uncculled.
            if (event.getFrustum() == null || event.getFrustum().isVisible(new AABB(origin.x - radius, origin.y - radius, origin.z - radius, origin.x + radius, origin.y + radius, origin.z + radius))) {
                PoseStack stack = event.getPoseStack();
                Vec3 camera = event.getCamera().getPosition();
                stack.pushPose();
                try {
                    stack.translate(rig.placement.origin.x - camera.x, rig.placement.origin.y - camera.y, rig.placement.origin.z - camera.z);
                    stack.mulPose(rig.placement.local);
                    // Live static geometry uses plain white and false for the last flag, where
                    // echoes pass their frame colour and true.
                    EchoCache.draw(rig.fixed.mesh, stack.last(), BUFFERS, 0xFFFFFF, false);
                    // Wraps BUFFERS so every render type a renderer asks for is first passed
                    // through SandevistanRenderTypes.map.
                    MultiBufferSource normal = source -> BUFFERS.getBuffer(SandevistanRenderTypes.map(source));
                    capture(() -> {
                        if (rig.sable) {
                            sableDynamic(rig.fixed, partial, stack, normal);
                        } else {
                            createDynamic(rig.contraption, rig.placement, partial, stack, normal);
                        }
                    });
                    // A Create rig always counts as drawn; a Sable rig counts if it has mesh
                    // vertices or any block entities.
                    drawn |= rig.fixed.mesh.vertexCount() > 0 || rig.sable && !rig.fixed.blockEntities.isEmpty() || rig.contraption != null;
                } finally {
                    // Popping in finally keeps the event's pose stack balanced even if a renderer
                    // throws.
                    stack.popPose();
                }
            }
        }
        BUFFERS.endBatch();
        return drawn;
    }

    // Rescans the plot when dirty, when the pivot moved or every 40 ticks; the mesh is rebaked only if the block hash changed.
    private static StaticMesh sableStatic(Object optionalBody, org.joml.Vector3d pivot) {
        // Callers pass a ClientSubLevel; anything else fails this cast.
        ClientSubLevel body = (ClientSubLevel) optionalBody;
        Minecraft mc = Minecraft.getInstance();
        ClientLevelPlot plot = body.getPlot();
        long tick = mc.level.getGameTime();
        StaticMesh cached = MESHES.get(body.getUniqueId());
        // The dirty flag is consumed here whether or not the mesh ends up rebaked.
        boolean dirty = DIRTY.remove(body.getUniqueId());
        if (cached == null || dirty || !pivot.equals(cached.pivot) || tick - cached.checked >= 40L) {
            LinkedHashMap<BlockPos, BlockState> states = new LinkedHashMap<>();
            ArrayList<BlockEntity> bes = new ArrayList<>();
            // Seeding with the pivot makes a pivot move change the hash as well as the scan
            // trigger.
            int hash = pivot.hashCode();
            for (PlotChunkHolder holder : plot.getLoadedChunks()) {
                LevelChunk chunk = holder.getChunk();
                bes.addAll(chunk.getBlockEntities().values());
                for (int index = 0; index < chunk.getSectionsCount(); index++) {
                    LevelChunkSection section = chunk.getSections()[index];
                    // All-air sections are skipped without reading their 4096 states.
                    if (section.hasOnlyAir()) {
                        continue;
                    }
                    // Section index to block Y: a section at Y index -1 starts at block -16.
                    int baseY = chunk.getSectionYFromSectionIndex(index) * 16;
                    for (int x = 0; x < 16; x++) {
                        for (int y = 0; y < 16; y++) {
                            for (int z = 0; z < 16; z++) {
                                BlockState state = section.getBlockState(x, y, z);
                                if (!state.isAir()) {
                                    BlockPos pos = new BlockPos(chunk.getPos().getMinBlockX() + x, baseY + y, chunk.getPos().getMinBlockZ() + z);
                                    states.put(pos, state);
                                    // The hash depends on scan order; the LinkedHashMap keeps that
                                    // same order for baking.
                                    hash = 31 * hash + pos.hashCode();
                                    hash = 31 * hash + state.hashCode();
                                }
                            }
                        }
                    }
                }
            }
            ContraptionMesh mesh;
            // On a matching hash the old mesh is reused, but a new record still stores this tick
            // and a fresh block-entity list.
            if (cached != null && !dirty && cached.hash == hash) {
                mesh = cached.mesh;
            } else {
                ContraptionMesh.Builder builder = new ContraptionMesh.Builder();
                states.forEach((blockPos, blockState) -> bakeBlock(mc.level, blockPos, blockState, pivot, builder));
                mesh = builder.build();
            }
            // The pivot is copied so the stored value stays fixed if the caller's vector changes.
            cached = new StaticMesh(mesh, hash, tick, List.copyOf(bes), new org.joml.Vector3d(pivot));
            MESHES.put(body.getUniqueId(), cached);
        }
        return cached;
    }

    private static void sableDynamic(StaticMesh cached, float partial, PoseStack stack, MultiBufferSource buffer) {
        // Block entities are offset by the pivot so they line up with the mesh baked relative to
        // it.
        org.joml.Vector3d pivot = cached.pivot;
        for (BlockEntity be : cached.blockEntities) {
            // The list is a snapshot from the last scan, so entities removed since then are
            // skipped here.
            if (be.isRemoved()) {
                continue;
            }
            BlockPos pos = be.getBlockPos();
            stack.pushPose();
            try {
                stack.translate(pos.getX() - pivot.x, pos.getY() - pivot.y, pos.getZ() - pivot.z);
                renderBlockEntity(be, partial, stack, buffer, LevelRenderer.getLightColor(Minecraft.getInstance().level, pos));
            } finally {
                stack.popPose();
            }
        }
    }

    private static StaticMesh createStatic(AbstractContraptionEntity entity) {
        Contraption contraption = entity.getContraption();
        ClientContraption client = contraption.getOrCreateClientContraptionLazy();
        VirtualRenderWorld world = client.getRenderLevel();
        // The structure version doubles as the cache key; a Create mesh is rebaked only when that
        // version changes.
        int version = client.structureVersion();
        StaticMesh cached = MESHES.get(entity.getUUID());
        if (cached == null || cached.hash != version) {
            ContraptionMesh.Builder builder = new ContraptionMesh.Builder();
            for (StructureTemplate.StructureBlockInfo info : contraption.getBlocks().values()) {
                // Blocks hidden in a portal are left out of the baked mesh.
                if (!contraption.isHiddenInPortal(info.pos())) {
                    bakeBlock(world, info.pos(), info.state(), new org.joml.Vector3d(), builder);
                }
            }
            // Create meshes have no scan tick, no stored block entities and a zero pivot.
            cached = new StaticMesh(builder.build(), version, 0L, List.of(), new org.joml.Vector3d());
            MESHES.put(entity.getUUID(), cached);
        }
        return cached;
    }

    private static void createDynamic(AbstractContraptionEntity entity, Placement placement, float partial, PoseStack stack, MultiBufferSource buffer) {
        Contraption contraption = entity.getContraption();
        ClientContraption client = contraption.getOrCreateClientContraptionLazy();
        VirtualRenderWorld world = client.getRenderLevel();

        for (BlockEntity be : client.renderedBlockEntityView) {
            if (be.isRemoved()) {
                continue;
            }
            BlockPos p = be.getBlockPos();
            stack.pushPose();
            // Light is sampled at the block centre in world space; block (1,0,0) at identity with
            // origin (10,64,5) gives (11.5,64.5,5.5), so BlockPos (11,64,5).
            Vector3f lp = placement.local.transformPosition(p.getX() + 0.5F, p.getY() + 0.5F, p.getZ() + 0.5F, new Vector3f());
            int light = LevelRenderer.getLightColor(entity.level(), BlockPos.containing(placement.origin.x + lp.x, placement.origin.y + lp.y, placement.origin.z + lp.z));
            try {
                stack.translate(p.getX(), p.getY(), p.getZ());
                renderBlockEntity(be, partial, stack, buffer, light);
            } finally {
                stack.popPose();
            }
        }

        // Actors draw with the model pose taken from the current stack top and world and light
        // matrices set to origin × local.
        ContraptionMatrices matrices = new ContraptionMatrices();
        matrices.getModel().last().pose().set(stack.last().pose());
        matrices.getModel().last().normal().set(stack.last().normal());
        matrices.getWorld().translation((float) placement.origin.x, (float) placement.origin.y, (float) placement.origin.z).mul(placement.local);
        matrices.getLight().set(matrices.getWorld());
        for (MutablePair<StructureTemplate.StructureBlockInfo, MovementContext> actor : contraption.getActors()) {
            MovementContext context = actor.getRight();
            StructureTemplate.StructureBlockInfo info = actor.getLeft();
            if (context == null || contraption.isHiddenInPortal(info.pos())) {
                continue;
            }
            // Actors whose context has no world get the entity's level before rendering.
            if (context.world == null) {
                context.world = entity.level();
            }
            MovementBehaviour behaviour = MovementBehaviour.REGISTRY.get(info.state());
            // Actors without a registered movement behaviour draw nothing.
            if (behaviour == null) {
                continue;
            }
            PoseStack model = matrices.getModel();
            model.pushPose();
            try {
                model.translate(info.pos().getX(), info.pos().getY(), info.pos().getZ());
                behaviour.renderInContraption(context, world, matrices, buffer);
            } finally {
                model.popPose();
            }
        }
    }

    private static void bakeBlock(BlockAndTintGetter world, BlockPos pos, BlockState state, org.joml.Vector3d pivot, ContraptionMesh.Builder builder) {
        // Only MODEL-shaped states are baked; any other render shape returns with nothing added.
        if (state.getRenderShape() != RenderShape.MODEL) {
            return;
        }
        BlockRenderDispatcher dispatcher = Minecraft.getInstance().getBlockRenderer();
        BakedModel model = dispatcher.getBlockModel(state);
        ModelData data = model.getModelData(world, pos, state, world.getModelData(pos));
        // Seeding from the position keeps random model variants stable between bakes.
        RandomSource random = RandomSource.create(state.getSeed(pos));
        PoseStack stack = new PoseStack();
        // Geometry is stored relative to the pivot, which is zero for Create rigs.
        stack.translate(pos.getX() - pivot.x, pos.getY() - pivot.y, pos.getZ() - pivot.z);
        for (RenderType layer : model.getRenderTypes(state, random, data)) {
            // Each layer is reseeded so every layer sees the same random sequence as the first.
            random.setSeed(state.getSeed(pos));
            // Side culling is enabled, so faces are culled against neighbours read from the given
            // world.
            dispatcher.getModelRenderer().tesselateBlock(world, model, state, pos, stack, builder.getBuffer(layer),
                true, random, state.getSeed(pos), OverlayTexture.NO_OVERLAY, data, layer);
        }
    }

    private static <T extends BlockEntity> void renderBlockEntity(T be, float partial, PoseStack stack, MultiBufferSource buffer, int light) {
        BlockEntityRenderer<T> renderer = Minecraft.getInstance().getBlockEntityRenderDispatcher().getRenderer(be);
        // Block entities without a renderer draw nothing.
        if (renderer != null) {
            renderer.render(be, partial, stack, buffer, light, OverlayTexture.NO_OVERLAY);
        }
    }

    private static void capture(Runnable draw) {
        // The previous flag is restored in finally, so nested captures and exceptions leave it
        // correct.
        boolean old = capturing;
        capturing = true;
        try {
            draw.run();
        } finally {
            capturing = old;
        }
    }

    private static boolean draw(RenderLevelStageEvent event, Echo echo) {
        Placement placement = echo.placement;
        Vector3f scale = placement.local.getScale(new Vector3f());
        // The echo radius uses the larger mesh radius times the largest scale component; radii 2
        // and 3 with scale (1,2,1) and no translation give 3 × 2 + 0.5 = 6.5.
        double radius = Math.max(echo.shape.fixed.radius(), echo.shape.moving.radius()) * Math.max(scale.x, Math.max(scale.y, scale.z))
            + placement.local.getTranslation(new Vector3f()).length() + 0.5;
        Vec3 origin = placement.origin;
        // Echoes outside the frustum report false and draw nothing.
        if (event.getFrustum() != null && !event.getFrustum().isVisible(new AABB(origin.x - radius, origin.y - radius, origin.z - radius,
                origin.x + radius, origin.y + radius, origin.z + radius))) {
            return false;
        }
        PoseStack stack = event.getPoseStack();
        Vec3 camera = event.getCamera().getPosition();
        stack.pushPose();
        try {
            stack.translate(placement.origin.x - camera.x, placement.origin.y - camera.y, placement.origin.z - camera.z);
            stack.mulPose(placement.local);
            EchoCache.draw(echo.shape.fixed, stack.last(), BUFFERS, echo.frame.color(), true);
            EchoCache.draw(echo.shape.moving, stack.last(), BUFFERS, echo.frame.color(), true);
            // An echo only counts as drawn if its two meshes hold vertices.
            return echo.shape.vertices() > 0;
        } finally {
            stack.popPose();
        }
    }

    /**
     * checked is the game tick of the last Sable scan; Create meshes store 0 there.
     */
    private record StaticMesh(ContraptionMesh mesh, int hash, long checked, List<BlockEntity> blockEntities, org.joml.Vector3d pivot) {
    }

    /**
     * fixed is shared by every echo of a rig; moving is recorded fresh for each sample.
     */
    private record Shape(ContraptionMesh fixed, ContraptionMesh moving) {
        int vertices() {
            return fixed.vertexCount() + moving.vertexCount();
        }
    }

    private record Placement(Vec3 origin, Matrix4f local) {
    }

    private static final class Trail {
        /**
         * Echoes are appended at the tail, so the deque runs oldest to newest.
         */
        final Deque<Echo> echoes = new ArrayDeque<>();
        final AfterimageMotion motion = new AfterimageMotion();
        UUID owner;
        /**
         * Starting at -1 forces the first wantsSample call to reset the motion state.
         */
        long generation = -1L;

        boolean wantsSample(UUID currentOwner, Placement placement, double radius) {
            AfterimageTimeline timeline = SandevistanHistory.TIMELINE;
            long slot = timeline.slot(currentOwner);
            long currentGeneration = timeline.generation(currentOwner);
            // A new owner or a new timeline generation drops the previous reference pose, so the
            // first slot of a new run only seeds it.
            if (!currentOwner.equals(owner) || generation != currentGeneration) {
                owner = currentOwner;
                generation = currentGeneration;
                motion.reset();
            }
            return motion.sample(slot, placement.origin, placement.local, radius);
        }

        void sample(UUID owner, Placement placement, Shape shape) {
            // The echo keeps the timeline frame for the owner's current slot; its vertex count is
            // reported to the timeline as well.
            AfterimageTimeline.Frame frame = SandevistanHistory.TIMELINE.frame(owner);
            echoes.addLast(new Echo(placement, shape, frame));
            SandevistanHistory.TIMELINE.add(frame, shape.vertices());
        }
    }

    private record Echo(Placement placement, Shape shape, AfterimageTimeline.Frame frame) {
    }

    /**
     * contraption is null for Sable rigs, which is what the sable flag selects on.
     */
    private record LiveRig(Placement placement, StaticMesh fixed, boolean sable, AbstractContraptionEntity contraption) {
    }

    static final class AfterimageMotion {
        private Vec3 position;
        private Matrix4f matrix;
        /**
         * -1 means no slot has been observed yet.
         */
        private long observed = -1L;

        // Once per new slot: true when the rig moved or turned far enough since the last accepted pose; a jump over 8 blocks only resets the reference.
        boolean sample(long slot, Vec3 current, Matrix4f local, double radius) {
            // Negative slots never sample, and each slot is judged at most once.
            if (slot < 0 || slot == observed) {
                return false;
            }
            observed = slot;
            // 64 is 8 squared, so a jump of more than 8 blocks reseeds the reference instead of
            // sampling.
            if (position == null || current.distanceToSqr(position) > 64.0) {
                accept(current, local);
                return false;
            }
            double distance = current.distanceTo(position);
            float angular = matrix.getUnnormalizedRotation(new Quaternionf())
                .difference(local.getUnnormalizedRotation(new Quaternionf())).angle();
            // Folds the angle into [0, π]; 6.0 rad becomes min(6.0, 0.283) = 0.283.
            angular = Math.min(angular, Mth.TWO_PI - angular);
            Vector3f scale = local.getScale(new Vector3f());
            // Thresholds are 0.86 blocks of travel, 0.14 rad of turn, or 0.86 blocks of rim
            // travel; radius 10 at unit scale turning 0.1 rad gives 1.0 and samples despite 0.1 <
            // 0.14.
            boolean moved = distance >= 0.86
                || angular >= 0.14F
                || angular * radius * Math.max(scale.x, Math.max(scale.y, scale.z)) >= 0.86;
            // The reference only advances on an accepted sample, so small motions add up across
            // slots.
            if (moved) {
                accept(current, local);
            }
            return moved;
        }

        private void accept(Vec3 current, Matrix4f local) {
            position = current;
            // The matrix is copied so the reference pose cannot change through the caller's
            // instance.
            matrix = new Matrix4f(local);
        }

        void reset() {
            position = null;
            matrix = null;
            observed = -1L;
        }
    }
}
