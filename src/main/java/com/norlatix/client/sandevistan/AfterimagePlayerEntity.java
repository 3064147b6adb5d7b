/*
 * A client-only player double is loaded from a captured snapshot so it can be drawn frozen in that
 * instant. apply writes the captured hardware attachments, animation layers, transform, flags and
 * vanilla animation inputs onto the double. It sets each previous-tick field equal to its current
 * one, so interpolating at any partial tick gives the same frozen value. apply leaves the two wire
 * anchor maps empty and captureOrigin null. renderTickDelta returns the fraction that pairs with
 * the floored tickCount set by apply.
 */
package com.norlatix.client.sandevistan;

import com.norlatix.mixin.client.LimbAnimatorAccessor;
import com.norlatix.mixin.client.LivingEntityAfterimageAccessor;
import com.norlatix.mixin.client.SandevistanLivingAccessor;
import com.mojang.authlib.GameProfile;
import com.zigythebird.playeranim.animation.PlayerAnimManager;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;

import it.unimi.dsi.fastutil.Pair;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side render double that replays a frozen {@link AfterimageSnapshot} of a player.
 */
public final class AfterimagePlayerEntity extends RemotePlayer {
    /**
     * Layers from the last applied snapshot; apply also registers each one, keyed by its priority,
     * with this entity's player animation manager.
     */
    List<FrozenPlayerAnimation.Layer> animations = List.of();
    public float mantisHeadFollow;
    /**
     * Per-arm anchor points; apply empties both maps, and nothing in this class fills them.
     */
    public final Map<HumanoidArm, Vec3> wireSockets = new EnumMap<>(HumanoidArm.class);
    public final Map<HumanoidArm, Vec3> wireGrips = new EnumMap<>(HumanoidArm.class);
    /**
     * apply resets this to null, and nothing in this class assigns it.
     */
    public Vec3 captureOrigin;

    /**
     * Every constructor path ends by copying an entity id onto the double, so getId() on the
     * double matches the source player's id.
     */
    AfterimagePlayerEntity(final AbstractClientPlayer source) {
        this(source, source.getGameProfile());
    }

    AfterimagePlayerEntity(final AbstractClientPlayer source, final GameProfile profile) {
        this((ClientLevel) source.level(), profile, source.getId());
    }

    AfterimagePlayerEntity(final ClientLevel world, final GameProfile profile, final int entityId) {
        super(world, profile);
        this.setId(entityId);
    }

    void apply(final AfterimageSnapshot snapshot) {
        captureOrigin = null;
        // Hardware is written onto this double's attachments, not the source player's.
        snapshot.hardware().apply(this);
        this.animations = snapshot.animations();
        final PlayerAnimManager manager = PlayerAnimationAccess.getPlayerAnimManager(this);
        // Clearing first keeps layers from an earlier snapshot from stacking when a double is
        // reused.
        manager.getLayers().clear();
        for (final FrozenPlayerAnimation.Layer layer : this.animations) {
            manager.getLayers().add(Pair.of(layer.priority(), layer));
        }
        this.mantisHeadFollow = snapshot.mantisHeadFollow();
        // Clear rather than merge so a reused double keeps no stale wire anchors.
        this.wireSockets.clear();
        this.wireGrips.clear();

        this.setPos(snapshot.position());
        // Previous position equals current, so interpolated position is the captured point at any
        // partial tick.
        this.xo = snapshot.position().x;
        this.yo = snapshot.position().y;
        this.zo = snapshot.position().z;
        this.setDeltaMovement(snapshot.velocity());
        this.setYRot(snapshot.yaw());
        this.yRotO = snapshot.yaw();
        this.setXRot(snapshot.pitch());
        this.xRotO = snapshot.pitch();
        this.yBodyRot = snapshot.yBodyRot();
        this.yBodyRotO = snapshot.yBodyRot();
        this.yHeadRot = snapshot.yHeadRot();
        this.yHeadRotO = snapshot.yHeadRot();
        this.setPose(snapshot.pose());
        this.setShiftKeyDown(snapshot.sneaking());
        this.setSprinting(snapshot.sprinting());
        this.setSwimming(snapshot.swimming());
        ((SandevistanLivingAccessor) (Object) this).chrome$setFlag(7, snapshot.fallFlying());
        this.setOnGround(snapshot.onGround());
        // Fire and invisibility are reset on every apply, whatever the snapshot holds.
        this.clearFire();
        this.setInvisible(false);

        // Freeze the vanilla animation inputs (age, swing, limbs, swim) at the captured values.
        this.tickCount = Mth.floor(snapshot.animationAge());
        this.swinging = snapshot.swinging();
        this.swingingArm = snapshot.swingingArm();
        this.attackAnim = snapshot.attackAnim();
        this.oAttackAnim = snapshot.attackAnim();
        final LimbAnimatorAccessor limb = (LimbAnimatorAccessor) this.walkAnimation;
        // Equal previous and current speed keep the interpolated limb speed constant.
        limb.chrome$setPreviousSpeed(snapshot.limbSpeed());
        limb.chrome$setSpeed(snapshot.limbSpeed());
        limb.chrome$setPos(snapshot.limbPosition());
        final LivingEntityAfterimageAccessor living = (LivingEntityAfterimageAccessor) (Object) this;
        living.chrome$setPreviousLeaningPitch(snapshot.swimAmount());
        living.chrome$setLeaningPitch(snapshot.swimAmount());

        for (final EquipmentSlot slot : EquipmentSlot.values()) {
            // A slot missing from the map gets EMPTY; copying gives the double its own stacks, so
            // the snapshot's stacks stay unchanged.
            final ItemStack stack = snapshot.equipment().getOrDefault(slot, ItemStack.EMPTY);
            this.setItemSlot(slot, stack.copy());
        }
        // Stopping first ensures a reused double that was using an item does not carry that use
        // into a snapshot where usingItem is false.
        this.stopUsingItem();
        if (snapshot.usingItem()) {
            this.startUsingItem(snapshot.activeHand());
            // Overwrites the use time that startUsingItem set with the captured remaining ticks.
            living.chrome$setItemUseTimeLeft(snapshot.useItemRemaining());
        }
        this.setMainArm(snapshot.mainArm());
        this.getEntityData().set(DATA_PLAYER_MODE_CUSTOMISATION, snapshot.visibleModelParts());

        // Player elytra and cloak models read old/current values by partial tick.
        this.xCloakO = snapshot.xCloakO();
        this.yCloakO = snapshot.yCloakO();
        this.zCloakO = snapshot.zCloakO();
        this.xCloak = snapshot.xCloak();
        this.yCloak = snapshot.yCloak();
        this.zCloak = snapshot.zCloak();
        this.elytraRotX = snapshot.elytraRotX();
        this.elytraRotY = snapshot.elytraRotY();
        this.elytraRotZ = snapshot.elytraRotZ();
    }

    // Sets only the visible model-part byte, without applying a full snapshot.
    void setVisibleModelParts(final byte modelParts) {
        this.getEntityData().set(DATA_PLAYER_MODE_CUSTOMISATION, modelParts);
    }

    float renderTickDelta(final AfterimageSnapshot snapshot) {
        // Fractional part of the captured animation age.
        return snapshot.animationAge() - Mth.floor(snapshot.animationAge());
    }

    public boolean shouldRenderName() {
        return false;
    }
}
