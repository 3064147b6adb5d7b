// Stand-in for NeoForge net.neoforged.neoforge.common.ModConfigSpec: defined values with defaults and bounds, loaded by the host.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

/**
 * There is no backing config object here: each ConfigValue holds its own value, and load fills
 * them from a flat map keyed by dotted path rather than from a config file as in NeoForge.
 */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; values.forEach(v -> v.spec = this); }

    public boolean isLoaded() { return loaded; }
    public List<ConfigValue<?>> getValues() { return values; }
    public void load() { load(Map.of()); }

    // Host side: loads the values by dotted path; a missing or refused entry takes the default.
    public void load(Map<String, ?> settings) {
        for (ConfigValue<?> value : values) value.load(settings.get(String.join(".", value.path)));
        loaded = true;
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        public final String comment, translation;
        public final boolean worldRestart;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(Builder b, List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = path; this.defaultValue = defaultValue; this.validator = validator; this.value = defaultValue;
            comment = b.comment; translation = b.translation; worldRestart = b.worldRestart;
        }

        public List<String> getPath() { return path; }
        public T getDefault() { return defaultValue; }
        public boolean test(Object candidate) { return candidate != null && validator.test(candidate); }
        public T get() {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            return value;
        }
        /**
         * Unlike NeoForge, which throws when no config is loaded and stores the value unchecked,
         * this set works before load and keeps the old value silently when the validator refuses
         * the new one.
         */
        public void set(T newValue) { if (test(newValue)) value = newValue; }

        private void load(Object raw) { value = accept(raw); }
        @SuppressWarnings("unchecked")
        private T accept(Object raw) {
            Object v = raw;
            if (raw instanceof Number n && defaultValue instanceof Integer) v = n.intValue();
            else if (raw instanceof Number n && defaultValue instanceof Long) v = n.longValue();
            else if (raw instanceof Number n && defaultValue instanceof Double) v = n.doubleValue();
            else if (raw instanceof String s && defaultValue instanceof Enum<?> e) v = Arrays.stream(e.getDeclaringClass().getEnumConstants()).filter(c -> c.name().equals(s)).findFirst().orElse(null);
            return test(v) ? (T) v : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder b, List<String> path, boolean def) { super(b, path, def, o -> o instanceof Boolean); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder b, List<String> path, int def, int min, int max) { super(b, path, def, o -> o instanceof Integer i && i >= min && i <= max); }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(Builder b, List<String> path, long def, long min, long max) { super(b, path, def, o -> o instanceof Long l && l >= min && l <= max); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder b, List<String> path, double def, double min, double max) { super(b, path, def, o -> o instanceof Double d && d >= min && d <= max); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(Builder b, List<String> path, T def) { super(b, path, def, o -> def.getDeclaringClass().isInstance(o)); }
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment, translation;
        private boolean worldRestart;

        /**
         * A comment or translation given just before push is cleared here, whereas NeoForge
         * attaches it to the new section.
         */
        public Builder push(String path) { current.addAll(List.of(path.split("\\."))); return clear(); }
        public Builder pop() { return pop(1); }
        public Builder pop(int count) {
            if (count > current.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements from " + current);
            for (int i = 0; i < count; i++) current.removeLast();
            return clear();
        }
        public Builder comment(String... lines) { comment = String.join("\n", lines); return this; }
        public Builder translation(String key) { translation = key; return this; }
        public Builder worldRestart() { worldRestart = true; return this; }

        public BooleanValue define(String path, boolean def) { return add(new BooleanValue(this, at(path), def)); }
        public <T> ConfigValue<T> define(String path, T def) { return define(path, def, o -> def.getClass().isInstance(o)); }
        public <T> ConfigValue<T> define(String path, T def, Predicate<Object> validator) { return add(new ConfigValue<>(this, at(path), def, validator)); }
        public IntValue defineInRange(String path, int def, int min, int max) { return add(new IntValue(this, at(path), def, min, max)); }
        public LongValue defineInRange(String path, long def, long min, long max) { return add(new LongValue(this, at(path), def, min, max)); }
        public DoubleValue defineInRange(String path, double def, double min, double max) { return add(new DoubleValue(this, at(path), def, min, max)); }
        public <T extends Enum<T>> EnumValue<T> defineEnum(String path, T def) { return add(new EnumValue<>(this, at(path), def)); }
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> def, Supplier<T> newElement, Predicate<Object> element) {
            return this.<List<? extends T>>define(path, def, o -> o instanceof List<?> l && !l.isEmpty() && l.stream().allMatch(element));
        }
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> def, Supplier<T> newElement, Predicate<Object> element) {
            return this.<List<? extends T>>define(path, def, o -> o instanceof List<?> l && l.stream().allMatch(element));
        }
        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }

        private List<String> at(String path) { List<String> p = new ArrayList<>(current); p.addAll(List.of(path.split("\\."))); return List.copyOf(p); }
        private <V extends ConfigValue<?>> V add(V value) { values.add(value); clear(); return value; }
        private Builder clear() { comment = null; translation = null; worldRestart = false; return this; }
    }
}
