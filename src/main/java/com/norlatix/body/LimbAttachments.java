package com.norlatix.body;

import com.norlatix.body.hitbox.BodyBox;
import com.norlatix.body.hitbox.BodyHitboxes;
import com.norlatix.compat.ragdoll.DetachedRagdolls;
import com.norlatix.cyberware.ArmImplants;
import com.norlatix.cyberware.PlayerData;
import com.norlatix.surgery.Surgery;
import com.norlatix.surgery.SurgerySeat;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Player attachments for biological limbs: which parts are missing, how intact each part is,
 * and limb regrowth.
 */
public final class LimbAttachments {
    public static final DeferredRegister<AttachmentType<?>> TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "norlatix");

    public static final Supplier<AttachmentType<LimbState>> LIMBS =
            TYPES.register("limbs", () -> AttachmentType.builder(() -> LimbState.INTACT)
                    .serialize(LimbState.CODEC)
                    .sync(PlayerData::connected, LimbState.STREAM_CODEC)
                    .build());

    /**
     * How intact each body part is.
     */
    public static final Supplier<AttachmentType<LimbIntegrity>> INTEGRITY =
            TYPES.register("integrity", () -> AttachmentType.builder(() -> LimbIntegrity.INTACT)
                    .serialize(LimbIntegrity.CODEC)
                    .sync(PlayerData::connected, LimbIntegrity.STREAM_CODEC)
                    .build());

    /**
     * Regrowth of lost limbs.
     */
    public static final Supplier<AttachmentType<LimbRegrowth>> REGROWTH =
            TYPES.register("regrowth", () -> AttachmentType.builder(() -> LimbRegrowth.NONE)
                    .serialize(LimbRegrowth.CODEC)
                    .sync(PlayerData::connected, LimbRegrowth.STREAM_CODEC)
                    .build());

    public static LimbState get(Player player) { return player.getData(LIMBS); }

    /**
     * The stored limb state with arm implants taken into account.
     */
    public static LimbState functional(Player player) {
        return ArmImplants.functionalState(player, get(player));
    }

    /**
     * Replaces the limb state. Server only. Drops the limbs lost with the torso, updates integrity,
     * dimensions and restrictions, and kills a living player whose head has just gone missing.
     */
    public static void set(Player player, LimbState state) {
        if (player.level().isClientSide()) {
            // Limb state is owned by the server and reaches clients through the attachment sync.
            throw new IllegalStateException("Biological limbs are controlled by the server");
        }

        LimbState previous = get(player);

        // Must run before LIMBS is replaced, while `previous` still shows which limbs were
        // attached.
        LimbLoss.changing(player, previous, state);
        // Missing parts drop to zero, returning parts come back whole.
        player.setData(INTEGRITY, player.getData(INTEGRITY).reconcile(previous, state));
        player.setData(LIMBS, state);
        // Recomputes the player's size after the new state is stored.
        player.refreshDimensions();
        BodyRestrictions.apply(player);

        // Only the change from having a head to missing one kills, and only while alive, so
        // setting a headless state again or on a dead player does not kill twice.
        if (!previous.isMissing(BodyPart.HEAD) && state.isMissing(BodyPart.HEAD) && player.isAlive()) {
            DamageSource source = player.damageSources().genericKill();
            player.setHealth(0.0F);
            player.die(source);
        }
    }

    public static boolean hasArm(Player player, HumanoidArm arm) {
        return !functional(player).isMissing(
                arm == HumanoidArm.LEFT ? BodyPart.LEFT_ARM : BodyPart.RIGHT_ARM);
    }

    public static HumanoidArm armForHand(Player player, InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND
                ? player.getMainArm()
                : player.getMainArm().getOpposite();
    }

    public static final class LimbLoss {
        /**
         * When the torso is lost, every limb still attached falls off with it: a framed limb as
         * its frame item, a flesh limb as rotten flesh.
         */
        static void changing(Player player, LimbState old, LimbState now) {
            // Acts only at the moment the torso goes from present to missing.
            if (old.isMissing(BodyPart.BODY) || !now.isMissing(BodyPart.BODY)) {
                return;
            }
            // The head is not in this list, so it stays when the torso is lost.
            for (BodyPart part : new BodyPart[]{
                    BodyPart.LEFT_ARM, BodyPart.RIGHT_ARM, BodyPart.LEFT_LEG, BodyPart.RIGHT_LEG}) {
                if (!old.isMissing(part)) {
                    // Read fresh for each part because earlier iterations change the frames.
                    CyberLimbs frames = CyberLimbs.get(player);
                    boolean cyber = frames.has(part);
                    if (cyber) {
                        // Clearing the frame here keeps the CyberLimbs tick from returning the
                        // frame item a second time.
                        player.setData(CyberLimbs.FRAMES, CyberLimbs.get(player).with(part, false));
                    }
                    ItemStack item = cyber ? CyberLimbs.item(part) : new ItemStack(Items.ROTTEN_FLESH);
                    Vec3 at = BodyHitboxes.boxes(player, 1F).stream()
                            .filter(box -> box.part() == part)
                            .map(BodyBox::center)
                            .findFirst()
                            .orElse(player.position().add(0, 0.6, 0));
                    // On a surgery seat the limb drops at the seat's limb site.
                    if (player.getVehicle() instanceof SurgerySeat seat) {
                        at = Surgery.limbSite(seat, part, 1F);
                    }

                    drop(player, part, cyber, item, at);
                }
            }
        }

        /**
         * Drops a lost limb on the server: as a ragdoll when the ragdoll mod is loaded and the
         * spawn succeeds, otherwise as an item entity.
         */
        public static void drop(Player player, BodyPart part, boolean cyber, ItemStack item, Vec3 at) {
            // Nothing drops on the client or for an empty stack.
            if (!(player.level() instanceof ServerLevel level) || item.isEmpty()) {
                return;
            }

            if (ModList.get().isLoaded("sable_player_ragdoll")
                    && DetachedRagdolls.spawn(player, part, cyber, item, at)) {
                return;
            }

            ItemEntity drop = new ItemEntity(level, at.x, at.y, at.z, item.copy());
            drop.setDefaultPickUpDelay();
            level.addFreshEntity(drop);
        }

    }
}
