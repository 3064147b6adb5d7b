// Stand-in for the host interface net.minecraft.world.item.enchantment.LevelBasedValue: a number from an enchantment level.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Map;

public interface LevelBasedValue {
    /**
     * Reads and writes only the constant and linear forms, while the game's codec also covers its
     * other value types, such as clamped and lookup.
     */
    Codec<LevelBasedValue> CODEC = Codec.of(v -> DataResult.success(v instanceof Constant c ? (Object) c.value() : Map.of("type", "minecraft:linear", "base", ((Linear) v).base(), "per_level_above_first", ((Linear) v).perLevelAboveFirst())),
            t -> t instanceof Number n ? DataResult.success(constant(n.floatValue()))
                    : t instanceof Map<?, ?> m && m.get("base") instanceof Number b && m.get("per_level_above_first") instanceof Number p ? DataResult.success(perLevel(b.floatValue(), p.floatValue()))
                    : DataResult.error(() -> "Not a level based value: " + t));
    float calculate(int level);
    static LevelBasedValue constant(float value) { return new Constant(value); }
    static LevelBasedValue perLevel(float base, float perLevelAboveFirst) { return new Linear(base, perLevelAboveFirst); }

    record Constant(float value) implements LevelBasedValue {
        @Override public float calculate(int level) { return value; }
    }

    record Linear(float base, float perLevelAboveFirst) implements LevelBasedValue {
        @Override public float calculate(int level) { return base + perLevelAboveFirst * (level - 1); }
    }
}
