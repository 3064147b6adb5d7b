// Stand-in for the host record net.minecraft.world.item.alchemy.PotionContents: the effects a potion applies.
package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

public record PotionContents(List<MobEffectInstance> customEffects) {
    public static final PotionContents EMPTY = new PotionContents(List.of());

    public Iterable<MobEffectInstance> getAllEffects() { return customEffects; }
}
