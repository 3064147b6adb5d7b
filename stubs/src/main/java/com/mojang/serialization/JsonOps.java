// Stand-in for DataFixerUpper com.mojang.serialization.JsonOps: DynamicOps over gson trees.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike DataFixerUpper's JsonOps, this class has none of the createX or getX methods and only
 * converts whole trees in one call.
 */
public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    @Override public JsonElement fromJava(Object t) {
        if (t instanceof Map<?, ?> m) { JsonObject o = new JsonObject(); m.forEach((k, v) -> o.add(String.valueOf(k), fromJava(v))); return o; }
        if (t instanceof List<?> l) { JsonArray a = new JsonArray(); l.forEach(v -> a.add(fromJava(v))); return a; }
        if (t instanceof Number n) return new JsonPrimitive(n);
        if (t instanceof Boolean b) return new JsonPrimitive(b);
        return t == null ? JsonNull.INSTANCE : new JsonPrimitive(t.toString());
    }

    @Override public Object toJava(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) { Map<String, Object> m = new LinkedHashMap<>(); e.getAsJsonObject().entrySet().forEach(x -> m.put(x.getKey(), toJava(x.getValue()))); return m; }
        if (e.isJsonArray()) { List<Object> l = new ArrayList<>(); e.getAsJsonArray().forEach(x -> l.add(toJava(x))); return l; }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? p.getAsNumber() : p.getAsString();
    }
}
