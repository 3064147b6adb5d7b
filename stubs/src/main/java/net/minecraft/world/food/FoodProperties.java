// Stand-in for the host class net.minecraft.world.food.FoodProperties: nutrition, saturation and effects of a food.
package net.minecraft.world.food;

import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat, List<PossibleEffect> effects) {
    public record PossibleEffect(MobEffectInstance effect, float probability) {}
}
