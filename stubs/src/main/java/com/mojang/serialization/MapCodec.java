// Stand-in for DataFixerUpper com.mojang.serialization.MapCodec: reads/writes fields of a map.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * DataFixerUpper's MapCodec is an abstract class using DynamicOps; this interface reads plain
 * maps.
 */
public interface MapCodec<A> {
    DataResult<A> read(Map<String, Object> map);
    DataResult<Map<String, Object>> write(A value, Map<String, Object> map);

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(this, getter); }

    @SuppressWarnings("unchecked")
    default Codec<A> codec() {
        return Codec.of(v -> write(v, new LinkedHashMap<>()).map(m -> m),
                t -> t instanceof Map<?, ?> m ? read((Map<String, Object>) m) : DataResult.error(() -> "Not a map: " + t));
    }
}
