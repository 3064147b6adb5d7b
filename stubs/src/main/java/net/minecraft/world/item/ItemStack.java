// Stand-in for the host class net.minecraft.world.item.ItemStack: an item, a count and its data components.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    private static final Codec<Map<DataComponentType<?>, Object>> COMPONENTS_CODEC = Codec.of(ItemStack::writeComponents, ItemStack::readComponents);
    /**
     * Any count and item are accepted here; the host's codec limits count to 1 through 99 and
     * rejects air.
     */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("id").forGetter(s -> BuiltInRegistries.ITEM.getKey(s.getItem())),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            COMPONENTS_CODEC.optionalFieldOf("components", Map.of()).forGetter(s -> s.components)
    ).apply(i, (id, count, components) -> { ItemStack s = new ItemStack(BuiltInRegistries.ITEM.get(id), count); s.components.putAll(components); return s; }));
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.of(s -> s.isEmpty() ? DataResult.success(new LinkedHashMap<String, Object>()) : CODEC.write(s),
            t -> t instanceof Map<?, ?> m && m.isEmpty() ? DataResult.success(ItemStack.EMPTY) : CODEC.read(t));
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(ItemStack::encode, ItemStack::decode);
    /**
     * Empty stacks pass here too; the host's non-optional stream codec throws on an empty stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = OPTIONAL_STREAM_CODEC;
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    /**
     * Holds only values set on this stack, so get gives null for a type never set; the host's
     * stack falls back to its item's default components.
     */
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.asItem(); this.count = count; }
    public ItemStack(Holder<Item> item) { this(item.value(), 1); }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    /**
     * Reads the item's default size; the host's stack reads its max stack size component, which a
     * stack may override.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public ItemStack split(int n) { int k = Math.min(n, getCount()); ItemStack out = copyWithCount(k); shrink(k); return out; }
    public ItemStack copy() { return copyWithCount(count); }
    public ItemStack copyWithCount(int n) { if (isEmpty()) return EMPTY; ItemStack s = new ItemStack(item, n); s.components.putAll(components); return s; }
    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.isInTag(tag, getItem()); }
    public boolean is(Holder<Item> holder) { return getItem() == holder.value(); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { T v = get(type); return v != null ? v : fallback; }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) { return (T) (value == null ? components.remove(type) : components.put(type, value)); }
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    /**
     * An empty body; the host's stack reports its attribute modifiers and enchantment effects to
     * the action.
     */
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) { }
    /**
     * A later call replaces the stored level here; the host's enchant keeps the higher of the old
     * and new levels.
     */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>(getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).levels());
        levels.put(enchantment, level);
        set(DataComponents.ENCHANTMENTS, new ItemEnchantments(levels));
    }
    public String getDescriptionId() { return getItem().getDescriptionId(this); }
    public Component getHoverName() { return getItem().getName(this); }
    // The client's tooltip: the name, the item's own lines, then NeoForge's ItemTooltipEvent.
    public java.util.List<Component> getTooltipLines(Item.TooltipContext context, net.minecraft.world.entity.player.Player player, TooltipFlag flag) {
        java.util.List<Component> lines = new java.util.ArrayList<>(java.util.List.of(getHoverName()));
        getItem().appendHoverText(this, context, lines, flag);
        return net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(this, player, lines)).getToolTip();
    }
    /**
     * Only the item is asked here; the host's stack first checks its enchantment glint override
     * component.
     */
    public boolean hasFoil() { return getItem().isFoil(this); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components)); }
    public static boolean matches(ItemStack a, ItemStack b) { return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }

    /**
     * The registries argument is ignored; the host encodes through a registry-aware context.
     */
    public Tag save(HolderLookup.Provider registries) { return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow(); }
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(EMPTY);
    }

    private static DataResult<Object> writeComponents(Map<DataComponentType<?>, Object> map) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (var e : map.entrySet()) {
            ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
            if (id != null && e.getKey().codec() != null) out.put(id.toString(), writeValue(e.getKey(), e.getValue()).getOrThrow());
        }
        return DataResult.success(out);
    }
    @SuppressWarnings("unchecked")
    private static <T> DataResult<Object> writeValue(DataComponentType<T> type, Object value) { return type.codec().write((T) value); }
    private static DataResult<Map<DataComponentType<?>, Object>> readComponents(Object tree) {
        Map<DataComponentType<?>, Object> out = new HashMap<>();
        if (!(tree instanceof Map<?, ?> m)) return DataResult.error(() -> "Not a map: " + tree);
        for (var e : m.entrySet()) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(String.valueOf(e.getKey())));
            if (type != null && type.codec() != null) type.codec().read(e.getValue()).result().ifPresent(v -> out.put(type, v));
        }
        return DataResult.success(out);
    }
    private static void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
        buf.writeVarInt(stack.getCount());
        if (stack.isEmpty()) return;
        buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.item));
        var synced = stack.components.entrySet().stream().filter(e -> e.getKey().streamCodec() != null && BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()) != null).toList();
        buf.writeVarInt(synced.size());
        for (var e : synced) { buf.writeResourceLocation(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey())); encodeValue(buf, e.getKey(), e.getValue()); }
    }
    @SuppressWarnings("unchecked")
    private static <T> void encodeValue(RegistryFriendlyByteBuf buf, DataComponentType<T> type, Object value) { type.streamCodec().encode(buf, (T) value); }
    private static ItemStack decode(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(buf.readResourceLocation()), count);
        for (int n = buf.readVarInt(); n > 0; n--) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(buf.readResourceLocation());
            stack.components.put(type, type.streamCodec().decode(buf));
        }
        return stack;
    }
    @Override public String toString() { return getCount() + " " + getItem(); }
}
