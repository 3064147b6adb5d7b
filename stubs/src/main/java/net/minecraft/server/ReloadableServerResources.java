// Stand-in for the host class net.minecraft.server.ReloadableServerResources: at server start, loads the
// damage types and tags of every data pack on the class path (data/<ns>/damage_type, data/<ns>/tags/<registry>).
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public final class ReloadableServerResources {
    public static void load() {
        Registry<DamageType> damage = BuiltInRegistries.registry(Registries.DAMAGE_TYPE);
        for (Field f : DamageTypes.class.getFields()) {
            ResourceLocation id = ((ResourceKey<?>) get(f)).location();
            // Registers every DamageTypes key with its path as message id and a fixed exhaustion
            // of 0.1; in Minecraft each type takes these from its data-pack JSON. Since register
            // skips known ids, a JSON for one of these keys read later changes nothing here.
            register(damage, id, new DamageType(id.getPath(), 0.1F));
        }
        Map<ResourceLocation, List<String>> tags = new LinkedHashMap<>();
        Map<ResourceLocation, String> tagRegistry = new LinkedHashMap<>();
        for (Path root : roots()) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                    String[] p = root.relativize(file).toString().split("/", 2);
                    JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                    String path = p[1].substring(0, p[1].length() - 5);
                    if (path.startsWith("damage_type/")) {
                        String name = path.substring(12);
                        register(damage, ResourceLocation.fromNamespaceAndPath(p[0], name), new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
                    } else if (path.startsWith("tags/")) {
                        String rest = path.substring(5);
                        String registry = rest.substring(0, rest.indexOf('/'));
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(p[0], rest.substring(registry.length() + 1));
                        tagRegistry.put(id, registry);
                        List<String> values = tags.computeIfAbsent(id, k -> new ArrayList<>());
                        // Ignores "replace" and "required": object entries are always kept, and
                        // files of one tag id are appended in the order found.
                        for (JsonElement v : json.getAsJsonArray("values")) values.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        tags.forEach((id, values) -> Registry.bindTag(TagKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace(tagRegistry.get(id))), id), resolve(tags, values)));
    }

    private static List<ResourceLocation> resolve(Map<ResourceLocation, List<String>> tags, List<String> values) {
        List<ResourceLocation> ids = new ArrayList<>();
        for (String v : values) {
            // An unknown tag reference adds nothing here, unlike Minecraft, where a missing
            // required reference fails the tag load.
            if (v.startsWith("#")) ids.addAll(resolve(tags, tags.getOrDefault(ResourceLocation.parse(v.substring(1)), List.of())));
            else ids.add(ResourceLocation.parse(v));
        }
        return ids;
    }

    private static Object get(Field f) {
        try { return f.get(null); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    private static <T> void register(Registry<T> registry, ResourceLocation id, T value) {
        if (!registry.containsKey(id)) Registry.register(registry, id, value);
    }

    private static List<Path> roots() {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(ReloadableServerResources.class.getClassLoader().getResources("data"))) {
                if (url.getProtocol().equals("jar")) {
                    FileSystem fs;
                    try { fs = FileSystems.newFileSystem(url.toURI(), Map.of()); } catch (FileSystemAlreadyExistsException e) { fs = FileSystems.getFileSystem(url.toURI()); }
                    roots.add(fs.getPath("data"));
                } else {
                    roots.add(Path.of(url.toURI()));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }
}
