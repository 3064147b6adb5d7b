// Stand-in for the host class net.minecraft.core.Registry: entries by id, holders, and a tag store.
package net.minecraft.core;

import java.util.*;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    /**
     * Tags live in one static map shared by every registry here, and bindTag only adds ids; the
     * game binds tags per registry and replaces them on reload.
     */
    private static final Map<TagKey<?>, Set<ResourceLocation>> TAGS = new HashMap<>();
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this(key, null); }
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) { this.key = key; this.defaultId = defaultId; }
    public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * A duplicate id silently replaces the earlier entry here, while the game's registry throws on
     * a duplicate key or once it is frozen.
     */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        Holder.Reference<V> ref = new Holder.Reference<>(ResourceKey.create(registry.key, id), value);
        registry.byId.put(id, ref);
        registry.byValue.put(value, ref);
        return value;
    }
    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) { return register(registry, key.location(), value); }

    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = byId.get(id);
        if (ref == null && defaultId != null) ref = byId.get(defaultId);
        return ref == null ? null : ref.value();
    }
    public T get(ResourceKey<T> key) { return get(key.location()); }
    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(byId.get(id)).map(Holder::value); }
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultId;
    }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byId.values()) out.add(Map.entry(ref.key(), ref.value()));
        return out;
    }
    public Stream<T> stream() { return byId.values().stream().map(Holder::value); }
    @Override public Iterator<T> iterator() { return stream().iterator(); }
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) { return Optional.ofNullable(byId.get(key.location())); }
    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key + ": " + key));
    }
    public Holder<T> wrapAsHolder(T value) { Holder.Reference<T> ref = byValue.get(value); return ref != null ? ref : Holder.direct(value); }

    public boolean isInTag(TagKey<T> tag, T value) { Holder.Reference<T> ref = byValue.get(value); return ref != null && tagContains(tag, ref.key().location()); }
    public static void bindTag(TagKey<?> tag, Collection<ResourceLocation> ids) { TAGS.computeIfAbsent(tag, t -> new LinkedHashSet<>()).addAll(ids); }
    public static Set<ResourceLocation> tagMembers(TagKey<?> tag) { return Collections.unmodifiableSet(TAGS.getOrDefault(tag, Set.of())); }
    public static boolean tagContains(TagKey<?> tag, ResourceLocation id) { return TAGS.getOrDefault(tag, Set.of()).contains(id); }
    @Override public String toString() { return "Registry[" + key + "]"; }
}
