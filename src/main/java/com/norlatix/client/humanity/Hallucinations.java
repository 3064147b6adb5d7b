package com.norlatix.client.humanity;

import com.norlatix.humanity.Cyberpsycho;
import com.norlatix.humanity.Humanity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

// Client-only hallucinations: disguises drawn over disguised entities and their
// shots for a cyberpsycho, and a lone illusion for a player who is not one.
public final class Hallucinations {
    // Muzzle flashes are only fired when Scorched Guns is loaded.
    private static final boolean SCORCHED = ModList.get().isLoaded("scguns");

    // Fake entities keyed by the disguised entity's network id.
    private static final Map<Integer, LivingEntity> DISGUISES = new HashMap<>();
    private static final List<Shot> SHOTS = new ArrayList<>();
    private static final MultiBufferSource.BufferSource BUFFERS = MultiBufferSource.immediate(new com.mojang.blaze3d.vertex.ByteBufferBuilder(512));

    // The lone illusion: placed on the ground ahead of the player within view, gone
    // when it expires, comes too close or leaves sight.
    private static final int ILLUSION_TICKS = 600;
    private static final int ILLUSION_TRIES = 10;
    private static final int ILLUSION_GROUND_SCAN = 12;
    private static final double ILLUSION_MIN_DISTANCE = 10.0;
    private static final double ILLUSION_MAX_DISTANCE = 20.0;
    private static final double ILLUSION_VANISH_DISTANCE = 6.0;
    /**
     * Cosine limit: 0.6 allows about 53 degrees off the view direction.
     */
    private static final double ILLUSION_VIEW_COS = 0.6;
    /**
     * Total spread, so the heading varies by up to 30 degrees either side of the player's yaw.
     */
    private static final float ILLUSION_ARC_DEGREES = 60.0f;

    private static Entity illusion;
    private static int illusionAge;

    // A projectile shown only locally, flown from the reported origin and velocity.
    private static final class Shot {
        final Entity visual;
        final Vec3 velocity;
        Vec3 previous;
        Vec3 position;
        int age;
        boolean stopped;

        Shot(Entity visual, Vec3 origin, Vec3 velocity) {
            this.visual = visual;
            this.velocity = velocity;
            this.previous = origin;
            this.position = origin;
        }

        // True once the shot should be dropped: it stopped on an earlier step or its
        // level is gone. Each step flies it through Cyberpsycho.fly against the
        // player's bounding box.
        boolean advance(Minecraft mc) {
            if (stopped || visual.level() != mc.level) {
                return true;
            }
            previous = position;
            var flight = Cyberpsycho.fly(mc.level, position, velocity, mc.player.getBoundingBox());
            position = flight.end();
            // Stops when the flight hits something or after 60 steps.
            stopped = flight.stopped() || ++age >= Cyberpsycho.MAX_FLIGHT_TICKS;
            // A fireball that hit something shows an explosion with its sound.
            if (flight.stopped() && visual.getType() == EntityType.FIREBALL) {
                mc.level.addParticle(ParticleTypes.EXPLOSION, position.x, position.y, position.z, 1.0, 0.0, 0.0);
                mc.level.playLocalSound(position.x, position.y, position.z, SoundEvents.GENERIC_EXPLODE.value(),
                        SoundSource.HOSTILE, 4.0f, 1.0f, false);
            }
            // A shot that stopped this step still returns false, so its final position is drawn
            // for one more tick; the next call drops it.
            return false;
        }
    }

    /**
     * Call once; each call adds another set of listeners.
     */
    public static void register() {
        // The packet layer hands reported shots to this class.
        com.norlatix.humanity.HumanityPackets.shotReceiver = Hallucinations::shot;
        NeoForge.EVENT_BUS.addListener(Hallucinations::world);
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> tick());
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> clear());
    }

    private static boolean active(Minecraft mc) {
        return mc.player != null && mc.level != null && Humanity.view(mc.player).cyberpsycho();
    }

    private static void clear() {
        DISGUISES.clear();
        SHOTS.clear();
        illusion = null;
    }

    // Builds the illusion from a server snapshot: a player by profile, anything else
    // from its entity tag. It is dropped silently if it cannot be created or placed.
    public static void illusion(CompoundTag store) {
        Minecraft mc = Minecraft.getInstance();
        // At most one illusion exists, and only for a player who is not a cyberpsycho; later
        // snapshots are ignored until it is gone.
        if (illusion != null || mc.level == null || mc.player == null || active(mc)) {
            return;
        }
        Entity created;
        if (store.hasUUID("player")) {
            // The profile comes from the connection's player list, so a player not listed yields
            // no illusion.
            var info = mc.getConnection().getPlayerInfo(store.getUUID("player"));
            created = info == null ? null : new RemotePlayer(mc.level, info.getProfile());
        } else {
            created = EntityType.create(store.getCompound("entity"), mc.level).orElse(null);
        }
        if (created == null) {
            return;
        }
        // The illusion never collides with the world.
        created.noPhysics = true;
        var random = mc.player.getRandom();
        for (int attempt = 0; attempt < ILLUSION_TRIES; attempt++) {
            // A level heading within the arc ahead of the player, pulled back from any wall.
            Vec3 dir = Vec3.directionFromRotation(0.0f,
                    mc.player.getYRot() + (random.nextFloat() - 0.5f) * ILLUSION_ARC_DEGREES);
            Vec3 eye = mc.player.getEyePosition();
            // Distance is uniform on [10, 20) blocks.
            Vec3 at = eye.add(dir.scale(ILLUSION_MIN_DISTANCE + random.nextDouble() * (ILLUSION_MAX_DISTANCE - ILLUSION_MIN_DISTANCE)));
            var wall = mc.level.clip(new net.minecraft.world.level.ClipContext(eye, at,
                    net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, mc.player));
            if (wall.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
                // dir is unit length, so this steps one block back toward the player from the wall
                // hit.
                at = wall.getLocation().subtract(dir);
            }
            // Scan down from above the point for solid ground where the figure fits
            // and can be seen.
            BlockPos foot = BlockPos.containing(at).above(6);
            // With the start 6 above the point, the 12 steps try feet from 6 above down to 5
            // below; a sturdy surface that fails the fit or sight check moves the scan lower.
            for (int drop = 0; drop < ILLUSION_GROUND_SCAN; drop++) {
                if (mc.level.getBlockState(foot.below()).isFaceSturdy(mc.level, foot.below(), Direction.UP)) {
                    created.setPos(Vec3.atBottomCenterOf(foot));
                    face(created, mc.player);
                    if (mc.level.noCollision(created, created.getBoundingBox()) && visible(mc, created)) {
                        // Old position is set to the placed one so the first frame does not
                        // interpolate from the origin.
                        created.setOldPosAndRot();
                        illusion = created;
                        illusionAge = 0;
                        return;
                    }
                }
                foot = foot.below();
            }
        }
    }

    // Far enough away, inside the view cone and not hidden behind blocks.
    private static boolean visible(Minecraft mc, Entity entity) {
        Vec3 eye = mc.player.getEyePosition();
        Vec3 target = entity.getBoundingBox().getCenter();
        // Distance is taken to the entity's feet, while line of sight aims at its box centre.
        return eye.distanceTo(entity.position()) > ILLUSION_VANISH_DISTANCE
                && mc.player.getViewVector(1.0f).dot(target.subtract(eye).normalize()) > ILLUSION_VIEW_COS
                && mc.level.clip(new net.minecraft.world.level.ClipContext(eye, target,
                        net.minecraft.world.level.ClipContext.Block.VISUAL, net.minecraft.world.level.ClipContext.Fluid.NONE, mc.player)).getType()
                        == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    // Turns the entity, body and head included, toward the player's eyes.
    private static void face(Entity entity, Player player) {
        Vec3 toward = player.getEyePosition().subtract(entity.getEyePosition());
        // Minecraft yaw 0 faces +Z while atan2(z, x) measures from +X, hence minus 90: toward (0,
        // 0, 1) gives 90 - 90 = 0.
        float yaw = (float) (Mth.atan2(toward.z, toward.x) * Mth.RAD_TO_DEG) - 90.0f;
        // Minecraft pitch is positive looking down, so a target above gives a negative pitch.
        float pitch = (float) -(Mth.atan2(toward.y, toward.horizontalDistance()) * Mth.RAD_TO_DEG);
        entity.setYRot(yaw);
        entity.yRotO = yaw;
        entity.setXRot(pitch);
        entity.xRotO = pitch;
        if (entity instanceof LivingEntity living) {
            living.yBodyRotO = yaw;
            living.yBodyRot = yaw;
            living.yHeadRotO = yaw;
            living.yHeadRot = yaw;
        }
    }

    // Ticks the illusion in place while it lasts and stays in sight.
    private static void tickIllusion(Minecraft mc) {
        if (illusion == null) {
            return;
        }
        // Short-circuit order matters: the age only counts up while the other checks pass, and the
        // illusion lasts 600 ticks, 30 seconds at 20 ticks per second.
        if (active(mc) || illusion.level() != mc.level || ++illusionAge > ILLUSION_TICKS || !visible(mc, illusion)) {
            illusion = null;
            return;
        }
        illusion.setOldPosAndRot();
        // Entity.tick() does not advance tickCount (level entity ticking does), so it is advanced
        // here to keep animations moving.
        illusion.tickCount++;
        illusion.tick();
        face(illusion, mc.player);
    }

    private static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            // Clears state when no level is loaded, as well as on logout.
            clear();
            return;
        }
        if (mc.isPaused()) {
            // Nothing advances while the game is paused.
            return;
        }
        // Runs before the cyberpsycho check because the illusion is for non-cyberpsychos;
        // tickIllusion drops it itself once the player becomes one.
        tickIllusion(mc);
        // Disguises and shots only exist while the player is a cyberpsycho.
        if (!active(mc)) {
            DISGUISES.clear();
            SHOTS.clear();
            return;
        }
        // Keep each fake on its real entity and drop those whose entity is gone.
        DISGUISES.entrySet().removeIf(entry -> {
            Entity real = mc.level.getEntity(entry.getKey());
            LivingEntity ghost = entry.getValue();
            if (real == null || real.isRemoved() || ghost.level() != mc.level) {
                return true;
            }
            // Old position is saved before the move so rendering interpolates from last tick's
            // spot to the real entity's current one.
            ghost.setOldPosAndRot();
            ghost.setPos(real.position());
            ghost.tick();
            return false;
        });
        SHOTS.removeIf(shot -> shot.advance(mc));
    }

    // Draws a disguised entity as its fake for a cyberpsycho; true when the fake
    // replaces the normal render.
    public static boolean draw(Entity entity, float partial, PoseStack pose, MultiBufferSource buffer, int light) {
        Minecraft mc = Minecraft.getInstance();
        // The local player is never drawn disguised, and only living entities get a fake.
        if (!active(mc) || entity.level() != mc.level || entity.getUUID().equals(mc.player.getUUID()) || !Cyberpsycho.disguised(entity)
                || !(entity instanceof LivingEntity real)) {
            return false;
        }
        // One fake per entity id, reused across frames; tick() drops it once the real entity is
        // gone.
        LivingEntity ghost = DISGUISES.computeIfAbsent(real.getId(), id -> create(real));
        // Copy the real entity's rotations and animation timers.
        ghost.yBodyRot = real.yBodyRot;
        ghost.yBodyRotO = real.yBodyRotO;
        ghost.yHeadRot = real.yHeadRot;
        ghost.yHeadRotO = real.yHeadRotO;
        ghost.setYRot(real.getYRot());
        ghost.yRotO = real.yRotO;
        ghost.setXRot(real.getXRot());
        ghost.xRotO = real.xRotO;
        // Timers copied so walking, hurt flash and death animations match the real entity.
        ghost.tickCount = real.tickCount;
        ghost.hurtTime = real.hurtTime;
        ghost.deathTime = real.deathTime;
        // Scale the fake to the real entity's height.
        float scale = real.getBbHeight() / ghost.getType().getHeight();
        pose.pushPose();
        pose.scale(scale, scale, scale);
        Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(ghost).render(ghost, ghost.getYRot(), partial, pose, buffer, light);
        pose.popPose();
        return true;
    }

    // Builds the fake for a disguise: its look, its weapon in the main hand and an
    // aggressive pose.
    private static LivingEntity create(LivingEntity real) {
        var disguise = Cyberpsycho.Disguise.of(real);
        var ghost = (LivingEntity) disguise.look().create(real.level());
        ghost.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(disguise.weapon()));
        if (ghost instanceof Mob mob) {
            mob.setAggressive(true);
        }
        // Keeps the fake from being drawn shaking, as if about to zombify, outside the Nether.
        if (ghost instanceof AbstractPiglin piglin) {
            piglin.setImmuneToZombification(true);
        }
        if (ghost instanceof Ghast ghast) {
            ghast.setCharging(true);
        }
        ghost.noPhysics = true;
        ghost.setPos(real.position());
        ghost.setOldPosAndRot();
        return ghost;
    }

    // Shows a disguised shooter's reported shot as the disguise's own projectile,
    // with the disguise's sound when the shot is loud.
    private static void shot(com.norlatix.humanity.HumanityPackets.Shot shot) {
        Minecraft mc = Minecraft.getInstance();
        if (!active(mc) || !(mc.level.getEntity(shot.shooter()) instanceof LivingEntity real)) {
            return;
        }
        var disguise = Cyberpsycho.Disguise.of(real);
        Entity round = disguise.projectile().create(mc.level);
        if (round == null) {
            return;
        }
        // Vanilla thrown-item rendering skips entities younger than two ticks near the camera;
        // starting at 2 shows the shot from its first frame.
        round.tickCount = 2;
        SHOTS.add(new Shot(round, shot.origin(), shot.velocity()));
        if (!shot.loud()) {
            return;
        }
        // Pitch 1 / [0.8, 1.2), so about 0.83 to 1.25.
        mc.level.playLocalSound(real.getX(), real.getEyeY(), real.getZ(), disguise.sound(), SoundSource.HOSTILE, 1.0f,
                1.0f / (real.getRandom().nextFloat() * 0.4f + 0.8f), false);
        // With Scorched Guns, the shooter's fake fires a muzzle flash.
        LivingEntity ghost = DISGUISES.get(real.getId());
        // A fake exists only once its shooter has been drawn, so an unseen shooter gets no flash.
        if (SCORCHED && ghost != null) {
            com.norlatix.client.compat.ScorchedGunners.fire(ghost);
        }
    }

    private static void world(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || (SHOTS.isEmpty() && illusion == null)) {
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        if (illusion != null) {
            draw(event, illusion, illusion.getPosition(partial), partial);
        }
        for (Shot shot : SHOTS) {
            // Interpolate between the last two steps and point along the velocity.
            Vec3 at = shot.previous.lerp(shot.position, partial);
            Entity round = shot.visual;
            // Projectile convention, yaw from atan2(x, z), unlike face(), which works from
            // atan2(z, x) minus 90.
            round.setYRot((float) (Mth.atan2(shot.velocity.x, shot.velocity.z) * Mth.RAD_TO_DEG));
            round.setXRot((float) (Mth.atan2(shot.velocity.y, shot.velocity.horizontalDistance()) * Mth.RAD_TO_DEG));
            round.setPos(at);
            // The position is already interpolated, so old and new positions are made equal to
            // stop the renderer interpolating a second time.
            round.setOldPosAndRot();
            draw(event, round, at, partial);
        }
        BUFFERS.endBatch();
    }

    private static void draw(RenderLevelStageEvent event, Entity entity, Vec3 at, float partial) {
        var dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(at.x - cam.x, at.y - cam.y, at.z - cam.z);
        dispatcher.render(entity, 0.0, 0.0, 0.0, entity.getYRot(), partial, pose, BUFFERS,
                dispatcher.getPackedLightCoords(entity, partial));
        pose.popPose();
    }
}
