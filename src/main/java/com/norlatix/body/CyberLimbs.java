package com.norlatix.body;

import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.Installing;
import com.norlatix.cyberware.PlayerData;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Which body parts are cybernetic frames, and which of those frames are covered with synthskin.
 * Each framed part is one bit in `installed`, and a skinned frame also has its bit in `synthskin`.
 */
@EventBusSubscriber(modid = "norlatix")
public record CyberLimbs(int installed, int synthskin) {
    /**
     * The empty state, also the default for a player with no attachment yet.
     */
    public static final CyberLimbs NONE = new CyberLimbs(0, 0);
    public static final List<BodyPart> PARTS = List.of(
            BodyPart.RIGHT_ARM, BodyPart.BODY, BodyPart.RIGHT_LEG, BodyPart.LEFT_ARM, BodyPart.LEFT_LEG);

    /**
     * Saved data without a synthskin field loads with no skin.
     */
    public static final Codec<CyberLimbs> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("installed").forGetter(CyberLimbs::installed),
            Codec.INT.optionalFieldOf("synthskin", 0).forGetter(CyberLimbs::synthskin))
            .apply(instance, CyberLimbs::new));
    public static final StreamCodec<ByteBuf, CyberLimbs> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CyberLimbs::installed, ByteBufCodecs.VAR_INT, CyberLimbs::synthskin,
            CyberLimbs::new);

    public static final DeferredRegister<AttachmentType<?>> TYPES = DeferredRegister.create(
            NeoForgeRegistries.ATTACHMENT_TYPES, "norlatix");
    /**
     * copyOnDeath keeps a player's frames across death and respawn.
     */
    public static final Supplier<AttachmentType<CyberLimbs>> FRAMES = TYPES.register("cyber_limbs",
            () -> AttachmentType.builder(() -> NONE).serialize(CODEC).copyOnDeath()
                    .sync(PlayerData::connected, STREAM_CODEC).build());

    /**
     * Only the arms, legs and torso can carry a frame, so any other bit in `installed` is dropped.
     * A skin bit is kept only where there is a frame under it.
     */
    public CyberLimbs {
        int limbs = BodyPart.RIGHT_ARM.bit() | BodyPart.LEFT_ARM.bit()
                | BodyPart.RIGHT_LEG.bit() | BodyPart.LEFT_LEG.bit() | BodyPart.BODY.bit();
        // The frame mask must run before the skin mask, so a skin bit on a dropped part is dropped
        // too.
        installed &= limbs;
        // Example: installed = RIGHT_ARM | HEAD and synthskin = HEAD become installed = RIGHT_ARM
        // and synthskin = 0.
        synthskin &= installed;
    }

    public boolean has(BodyPart part) { return (installed & part.bit()) != 0; }

    public boolean skinned(BodyPart part) { return (synthskin & part.bit()) != 0; }

    /**
     * Adds or removes the frame on one part. Removing a frame removes its skin as well.
     */
    public CyberLimbs with(BodyPart part, boolean installed) {
        // Adding a frame keeps the existing skin bits. A part outside the limb mask, such as the
        // head, is stripped by the constructor, so the result is unchanged.
        return new CyberLimbs(
                installed ? (this.installed | part.bit()) : (this.installed & ~part.bit()),
                installed ? synthskin : (synthskin & ~part.bit()));
    }

    /**
     * Sets or clears the skin on one part's frame.
     */
    public CyberLimbs skin(BodyPart part, boolean skinned) {
        // Skin on a part without a frame is stripped by the constructor, so this has no effect
        // there.
        return new CyberLimbs(installed,
                skinned ? (synthskin | part.bit()) : (synthskin & ~part.bit()));
    }

    public static CyberLimbs get(Player player) { return player.getData(FRAMES); }

    public static boolean has(Player player, BodyPart part) { return get(player).has(part); }

    /**
     * A frame without synthskin, so the bare chrome shows.
     */
    public static boolean chrome(Player player, BodyPart part) {
        CyberLimbs frames = get(player);
        return frames.has(part) && !frames.skinned(part);
    }

    public static BodyPart part(HumanoidArm arm) {
        return arm == HumanoidArm.LEFT ? BodyPart.LEFT_ARM : BodyPart.RIGHT_ARM;
    }

    public static boolean frame(ItemStack stack) {
        return stack.is(CyberwareItems.CYBER_ARM) || stack.is(CyberwareItems.CYBER_LEG)
                || stack.is(CyberwareItems.CYBER_TORSO);
    }

    public static ItemStack item(BodyPart part) {
        return switch (part) {
            case LEFT_ARM, RIGHT_ARM -> CyberwareItems.CYBER_ARM.toStack();
            case LEFT_LEG, RIGHT_LEG -> CyberwareItems.CYBER_LEG.toStack();
            case BODY -> CyberwareItems.CYBER_TORSO.toStack();
            // Parts that cannot carry a frame have no item, and `fits` is then false for every
            // stack.
            default -> ItemStack.EMPTY;
        };
    }

    public static boolean fits(ItemStack stack, BodyPart part) {
        // `frame` is checked first so a stack that is not a frame never fits, even against the
        // empty item.
        return frame(stack) && ItemStack.isSameItem(item(part), stack);
    }

    /**
     * The limb each player has picked for the next installation, if any.
     */
    private static final Map<Player, BodyPart> REQUESTED = new WeakHashMap<>();

    public static void request(Player player, BodyPart part) {
        if (part == null) {
            REQUESTED.remove(player);
        } else {
            REQUESTED.put(player, part);
        }
    }

    /**
     * The part a held frame goes on. A requested part wins if the frame fits it; a torso frame
     * goes on the torso; otherwise the main-side limb is tried first, then the other side,
     * preferring a missing limb without a frame, then any limb without a frame.
     */
    public static BodyPart target(Player player, ItemStack stack) {
        BodyPart requested = REQUESTED.get(player);

        // A requested part the frame does not fit is ignored rather than refused.
        if (requested != null && fits(stack, requested)) {
            return requested;
        }
        if (stack.is(CyberwareItems.CYBER_TORSO)) {
            return BodyPart.BODY;
        }

        boolean arm = stack.is(CyberwareItems.CYBER_ARM);
        HumanoidArm main = player.getMainArm();
        // For legs, the side of the main arm comes first: a left-handed player gets LEFT_LEG
        // first.
        BodyPart first = arm ? part(main)
                : (main == HumanoidArm.LEFT ? BodyPart.LEFT_LEG : BodyPart.RIGHT_LEG);
        BodyPart second = arm ? part(main.getOpposite())
                : (first == BodyPart.LEFT_LEG ? BodyPart.RIGHT_LEG : BodyPart.LEFT_LEG);

        LimbState body = LimbAttachments.get(player);

        for (BodyPart part : List.of(first, second)) {
            // A missing limb is preferred because installing there also restores it.
            if (body.isMissing(part) && !has(player, part)) {
                return part;
            }
        }
        for (BodyPart part : List.of(first, second)) {
            if (!has(player, part)) {
                return part;
            }
        }

        // Both limbs already have frames; `refusal` then reports frame_present for this part.
        return first;
    }

    /**
     * Returns the message that stops this installation, or `null` when it may proceed.
     */
    public static Component refusal(Player player, ItemStack stack, BodyPart part) {
        // The wrong-limb check comes first, so a mismatched frame is reported even on a framed
        // part.
        if (!fits(stack, part)) {
            return Component.translatable("message.norlatix.frame_wrong_limb", stack.getHoverName());
        }

        if (has(player, part)) {
            return Component.translatable("message.norlatix.frame_present");
        }

        return null;
    }

    public static boolean installHeld(Player player) {
        if (!Installing.canOperate(player)) {
            return false;
        }

        // The main hand wins only if it holds a frame. Otherwise the off hand is used, and the
        // check below rejects it if it holds no frame either.
        InteractionHand hand = frame(player.getMainHandItem()) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        ItemStack held = player.getItemInHand(hand);
        if (!frame(held)) {
            return false;
        }

        BodyPart part = target(player, held);
        Component refusal = refusal(player, held, part);

        if (refusal != null) {
            player.displayClientMessage(refusal, true);
            return false;
        }

        // The frame is installed before the stack shrinks, and the message names `item(part)`,
        // because `held` may be empty after the shrink.
        install(player, part);
        held.shrink(1);
        player.displayClientMessage(Component.translatable(
                "message.norlatix.frame_installed", item(part).getHoverName(),
                Component.translatable("screen.norlatix.limb." + key(part))), true);

        return true;
    }

    /**
     * Puts a frame on a part, restoring the limb first if it was missing.
     */
    static void install(Player player, BodyPart part) {
        LimbState body = LimbAttachments.get(player);

        if (body.isMissing(part)) {
            // The torso has its own restore call.
            LimbAttachments.set(player, part == BodyPart.BODY ? body.restoreTorso() : body.restore(part));
        }

        // The limb is restored before the frame bit is set, so the restrictions applied below see
        // both changes.
        player.setData(FRAMES, get(player).with(part, true));
        BodyRestrictions.apply(player);
    }

    /**
     * Takes a frame out: the limb is left missing and the frame item goes back to the player.
     */
    public static void remove(Player player, BodyPart part) {
        // The frame must be cleared before the limb goes missing. Otherwise `tick` would see a
        // framed missing limb and return a second item. On the client this returns false, so
        // `LimbAttachments.set`, which throws there, is never reached.
        if (!toFlesh(player, part)) {
            return;
        }

        LimbAttachments.set(player, LimbAttachments.get(player).remove(part));
        Installing.returnItem(player, item(part));
    }

    /**
     * Clears the frame on a part, on the server only. Returns false on the client or when the part
     * had no frame.
     */
    public static boolean toFlesh(Player player, BodyPart part) {
        // Frame data is changed only on the server, which syncs it to clients.
        if (player.level().isClientSide() || !has(player, part)) {
            return false;
        }

        player.setData(FRAMES, get(player).with(part, false));
        BodyRestrictions.apply(player);

        return true;
    }

    /**
     * Sets or clears synthskin on a framed part, on the server only. Does nothing on a part without
     * a frame.
     */
    public static void synthskin(Player player, BodyPart part, boolean skinned) {
        if (player.level().isClientSide() || !has(player, part)) {
            return;
        }

        player.setData(FRAMES, get(player).skin(part, skinned));
    }

    public static String key(BodyPart part) {
        return part == BodyPart.BODY ? "torso" : part.key();
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Runs on the server every fifth tick, four times a second at 20 ticks per second.
        if (player.level().isClientSide() || player.tickCount % 5 != 0) {
            return;
        }

        CyberLimbs frames = get(player);
        if (frames.installed() == 0) {
            return;
        }

        // A frame on a limb that has gone missing comes off, and its item goes back to the player.
        LimbState body = LimbAttachments.get(player);
        for (BodyPart part : PARTS) {
            // The torso frame is left alone here even when the torso is missing.
            if (part != BodyPart.BODY && frames.has(part) && body.isMissing(part)) {
                // Re-reads the attachment instead of using `frames`, so a part cleared earlier in
                // this loop is not put back.
                player.setData(FRAMES, get(player).with(part, false));
                Installing.returnItem(player, item(part));
            }
        }
    }
}
