// Stand-in for the host class net.minecraft.world.entity.ai.attributes.Attributes: the vanilla attributes the mod reads.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> ARMOR = of("armor", 0, 0, 30);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = of("armor_toughness", 0, 0, 20);
    public static final Holder<Attribute> ATTACK_DAMAGE = of("attack_damage", 2, 0, 2048);
    public static final Holder<Attribute> ATTACK_KNOCKBACK = of("attack_knockback", 0, 0, 5);
    public static final Holder<Attribute> ATTACK_SPEED = of("attack_speed", 4, 0, 1024);
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = of("block_interaction_range", 4.5, 0, 64);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = of("entity_interaction_range", 3, 0, 64);
    public static final Holder<Attribute> FALL_DAMAGE_MULTIPLIER = of("fall_damage_multiplier", 1, 0, 100);
    public static final Holder<Attribute> JUMP_STRENGTH = of("jump_strength", 0.42, 0, 32);
    public static final Holder<Attribute> MAX_HEALTH = of("max_health", 20, 1, 1024);
    public static final Holder<Attribute> MOVEMENT_SPEED = of("movement_speed", 0.7, 0, 1024);
    public static final Holder<Attribute> SAFE_FALL_DISTANCE = of("safe_fall_distance", 3, -1024, 1024);
    public static final Holder<Attribute> SNEAKING_SPEED = of("sneaking_speed", 0.3, 0, 1);
    public static final Holder<Attribute> STEP_HEIGHT = of("step_height", 0.6, 0, 10);
    public static final Holder<Attribute> SWEEPING_DAMAGE_RATIO = of("sweeping_damage_ratio", 0, 0, 1);

    private static Holder<Attribute> of(String id, double value, double min, double max) {
        // These holders are direct and unregistered, while the host's attributes are registered
        // holders from the attribute registry.
        return Holder.direct(new Attribute("attribute.name.generic." + id, value, min, max));
    }
}
