package com.norlatix.cyberware;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

/**
 * One implant fitted to an arm, and which arm it is fitted to.
 */
public record ArmImplant(ItemStack item, boolean left) {

    /**
     * The empty implant counts as fitted to the right arm, since left is false.
     */
    public static final ArmImplant EMPTY = new ArmImplant(ItemStack.EMPTY, false);

    public static final Codec<ArmImplant> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ItemStack.OPTIONAL_CODEC.fieldOf("item").forGetter(ArmImplant::item),
            Codec.BOOL.fieldOf("left").forGetter(ArmImplant::left)
    ).apply(instance, ArmImplant::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, ArmImplant> STREAM_CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC, ArmImplant::item,
            ByteBufCodecs.BOOL, ArmImplant::left,
            ArmImplant::new
    );

    public ArmImplant(ItemStack item, HumanoidArm side) {
        this(item, side == HumanoidArm.LEFT);
    }

    /**
     * Stores a single item, whatever count is given.
     */
    public ArmImplant {
        // An empty stack is replaced by ItemStack.EMPTY, and anything else is stored as a copy of
        // one. A stack of 5 is stored with count 1.
        item = item.isEmpty() ? ItemStack.EMPTY : item.copyWithCount(1);
    }

    @Override
    public ItemStack item() {
        // A copy is returned, so callers cannot change the stored stack.
        return item.copy();
    }

    public boolean installed() {
        return !item.isEmpty();
    }

    /**
     * Whether whatever is sitting here answers to the predicate.
     */
    public boolean is(java.util.function.Predicate<ItemStack> test) {
        // An empty slot never matches, whatever the predicate accepts.
        return !item.isEmpty() && test.test(item);
    }

    /**
     * Whether the fitted implant takes the place of the arm (Gorilla Arms).
     */
    public boolean replacesLimb() {
        return item.is(CyberwareItems.GORILLA_ARMS);
    }

    public HumanoidArm arm() {
        return left ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }
}
