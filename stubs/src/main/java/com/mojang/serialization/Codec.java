// Stand-in for DataFixerUpper com.mojang.serialization.Codec: two-way conversion between A and a plain
// tree (maps, lists, numbers, strings, booleans) that a DynamicOps turns into JSON, NBT, ...
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Integer> INT = primitive(Number.class, n -> ((Number) n).intValue());
    Codec<Long> LONG = primitive(Number.class, n -> ((Number) n).longValue());
    Codec<Float> FLOAT = primitive(Number.class, n -> ((Number) n).floatValue());
    Codec<Double> DOUBLE = primitive(Number.class, n -> ((Number) n).doubleValue());
    Codec<String> STRING = primitive(String.class, s -> (String) s);
    Codec<Boolean> BOOL = primitive(Object.class, b -> b instanceof Number n ? n.intValue() != 0 : b instanceof Boolean v ? v : null);

    DataResult<Object> write(A value);
    DataResult<A> read(Object tree);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) { return write(value).map(ops::fromJava); }
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return read(ops.toJava(input)); }

    static <A> Codec<A> of(Function<A, DataResult<Object>> writer, Function<Object, DataResult<A>> reader) {
        return new Codec<>() {
            public DataResult<Object> write(A value) { return writer.apply(value); }
            public DataResult<A> read(Object tree) { return reader.apply(tree); }
        };
    }

    private static <A> Codec<A> primitive(Class<?> type, Function<Object, A> f) {
        return of(DataResult::success, t -> type.isInstance(t) && f.apply(t) != null ? DataResult.success(f.apply(t))
                : DataResult.error(() -> "Not a " + type.getSimpleName() + ": " + t));
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return of(v -> check.apply(v).flatMap(this::write), t -> read(t).flatMap(check));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(v -> write(from.apply(v)), t -> read(t).map(to));
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            List<Object> out = new ArrayList<>();
            for (A a : list) { DataResult<Object> r = write(a); if (r.isError()) return r; out.add(r.getOrThrow()); }
            return DataResult.success(out);
        }, t -> {
            if (!(t instanceof List<?> l)) return DataResult.error(() -> "Not a list: " + t);
            List<A> out = new ArrayList<>();
            // Stops at the first bad element with no partial result; the DataFixerUpper list codec
            // reads on and returns the good elements along with the error.
            for (Object o : l) { DataResult<A> r = read(o); if (r.isError()) return DataResult.error(r::message); out.add(r.getOrThrow()); }
            return DataResult.success(out);
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>() {
            public DataResult<A> read(Map<String, Object> map) {
                return map.containsKey(name) ? Codec.this.read(map.get(name)) : DataResult.error(() -> "No key " + name + " in " + map);
            }
            public DataResult<Map<String, Object>> write(A value, Map<String, Object> map) {
                return Codec.this.write(value).map(t -> { map.put(name, t); return map; });
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return new MapCodec<>() {
            public DataResult<Optional<A>> read(Map<String, Object> map) {
                return map.containsKey(name) ? Codec.this.read(map.get(name)).map(Optional::of) : DataResult.success(Optional.empty());
            }
            public DataResult<Map<String, Object>> write(Optional<A> value, Map<String, Object> map) {
                return value.isEmpty() ? DataResult.success(map) : fieldOf(name).write(value.get(), map);
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<Optional<A>> opt = optionalFieldOf(name);
        return new MapCodec<>() {
            public DataResult<A> read(Map<String, Object> map) { return opt.read(map).map(o -> o.orElse(defaultValue)); }
            public DataResult<Map<String, Object>> write(A value, Map<String, Object> map) {
                return opt.write(Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value), map);
            }
        };
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    @SuppressWarnings("unchecked")
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return of(map -> {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<K, V> e : map.entrySet()) {
                DataResult<Object> k = keys.write(e.getKey()), v = values.write(e.getValue());
                if (k.isError()) return k;
                if (v.isError()) return v;
                out.put(String.valueOf(k.getOrThrow()), v.getOrThrow());
            }
            return DataResult.success(out);
        }, t -> {
            if (!(t instanceof Map<?, ?> m)) return DataResult.error(() -> "Not a map: " + t);
            Map<K, V> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) m).entrySet()) {
                DataResult<K> k = keys.read(e.getKey()); DataResult<V> v = values.read(e.getValue());
                if (k.isError()) return DataResult.error(k::message);
                if (v.isError()) return DataResult.error(v::message);
                out.put(k.getOrThrow(), v.getOrThrow());
            }
            return DataResult.success(out);
        });
    }

    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return of(e -> e.map(first::write, second::write), t -> {
            DataResult<F> f = first.read(t);
            if (f.isSuccess()) return f.map(Either::left);
            DataResult<S> s = second.read(t);
            return s.isSuccess() ? s.map(Either::right) : DataResult.error(() -> f.message() + "; " + s.message());
        });
    }

    @SuppressWarnings("unchecked")
    static <A> Codec<A> withAlternative(Codec<A> primary, Codec<? extends A> alternative) {
        return of(primary::write, t -> {
            DataResult<A> r = primary.read(t);
            return r.isSuccess() ? r : (DataResult<A>) alternative.read(t);
        });
    }
}
