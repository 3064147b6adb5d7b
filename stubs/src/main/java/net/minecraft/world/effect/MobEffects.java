// Stand-in for the host class net.minecraft.world.effect.MobEffects: the vanilla effects the mod uses.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    public static final Holder<MobEffect> BLINDNESS = of("blindness");
    public static final Holder<MobEffect> CONFUSION = of("nausea");
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = of("resistance");
    public static final Holder<MobEffect> HEAL = of("instant_health");
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = of("slowness");
    public static final Holder<MobEffect> POISON = of("poison");
    public static final Holder<MobEffect> REGENERATION = of("regeneration");
    public static final Holder<MobEffect> WEAKNESS = of("weakness");

    /**
     * These are unregistered direct holders here, unlike vanilla, whose effects are registry
     * references.
     */
    private static Holder<MobEffect> of(String name) { return Holder.direct(new MobEffect(name)); }
}
