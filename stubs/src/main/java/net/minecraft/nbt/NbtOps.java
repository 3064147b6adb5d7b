// Stand-in for the host class net.minecraft.nbt.NbtOps: DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    @Override public Tag fromJava(Object t) {
        if (t instanceof Map<?, ?> m) { CompoundTag c = new CompoundTag(); m.forEach((k, v) -> c.put(String.valueOf(k), fromJava(v))); return c; }
        if (t instanceof List<?> l) { ListTag list = new ListTag(); l.forEach(v -> list.add(fromJava(v))); return list; }
        if (t instanceof Boolean b) return ByteTag.valueOf(b);
        if (t instanceof Byte b) return ByteTag.valueOf(b);
        if (t instanceof Short s) return ShortTag.valueOf(s);
        if (t instanceof Integer i) return IntTag.valueOf(i);
        if (t instanceof Long l) return LongTag.valueOf(l);
        if (t instanceof Float f) return FloatTag.valueOf(f);
        if (t instanceof Number n) return DoubleTag.valueOf(n.doubleValue());
        return StringTag.valueOf(String.valueOf(t));
    }

    @Override public Object toJava(Tag t) {
        if (t instanceof CompoundTag c) { Map<String, Object> m = new LinkedHashMap<>(); c.getAllKeys().forEach(k -> m.put(k, toJava(c.get(k)))); return m; }
        if (t instanceof ListTag l) { List<Object> out = new ArrayList<>(); l.forEach(v -> out.add(toJava(v))); return out; }
        if (t instanceof NumericTag n) return n.getAsNumber();
        if (t instanceof StringTag s) return s.value();
        if (t instanceof LongArrayTag a) { List<Object> out = new ArrayList<>(); for (long v : a.getAsLongArray()) out.add(v); return out; }
        if (t instanceof IntArrayTag a) { List<Object> out = new ArrayList<>(); for (int v : a.getAsIntArray()) out.add(v); return out; }
        return null;
    }
}
