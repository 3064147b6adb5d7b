// Stand-in for the host class net.minecraft.core.component.DataComponents: the vanilla component kinds used here.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.component.SuspiciousStewEffects;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", DataComponentType.<CustomData>builder().persistent(CustomData.CODEC));
    /**
     * Unlike Minecraft, this and the types below have no persistent or network codec here, so
     * their values are neither saved nor synced.
     */
    public static final DataComponentType<FoodProperties> FOOD = register("food", DataComponentType.builder());
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents", DataComponentType.builder());
    public static final DataComponentType<SuspiciousStewEffects> SUSPICIOUS_STEW_EFFECTS = register("suspicious_stew_effects", DataComponentType.builder());
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", DataComponentType.builder());
    public static final DataComponentType<ResolvableProfile> PROFILE = register("profile", DataComponentType.builder());

    private static <T> DataComponentType<T> register(String name, DataComponentType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), builder.build());
    }
}
