/*
 * Reads the mixin config resource from the test classpath and collects the class names it lists
 * under "mixins" and "client". It then walks the compiled classes under the mixin package
 * directory. Each top-level class there must carry the Mixin annotation descriptor. A class whose
 * relative name starts with "client." or has a ".client." segment is expected in the client list;
 * every other class is expected in the common list. Both lists are compared sorted, so order is
 * free, but a missing, extra or repeated entry fails.
 */
package com.norlatix.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.norlatix.Norlatix;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

/** The host applies only the mixins its config names: each mixin of the mod must be there once, on its side. */
class MixinConfigTest {

    @Test
    void everyMixinIsListedOnceOnTheSideOfItsPackage() throws IOException, URISyntaxException {
        JsonObject config;
        try (var in = new InputStreamReader(getClass().getResourceAsStream("/norlatix.mixins.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        assertEquals("com.norlatix.mixin", config.get("package").getAsString());
        List<String> common = names(config, "mixins");
        List<String> client = names(config, "client");
        // The location of the main mod class is turned into a path, so the walk only works when
        // the compiled classes sit in a directory on disk rather than in a jar.
        Path root = Path.of(Norlatix.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("com/norlatix/mixin");
        List<String> expectedCommon = new ArrayList<>();
        List<String> expectedClient = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            // A '$' in the file name marks a nested or anonymous class, which the config does not
            // list on its own.
            for (Path file : files.filter(f -> f.toString().endsWith(".class") && !f.getFileName().toString().contains("$")).toList()) {
                // For example, client/FooMixin.class under the root becomes client.FooMixin, the
                // form the config uses relative to its package.
                String name = root.relativize(file).toString().replace('/', '.').replace(".class", "");
                // @Mixin is kept in the class file only (not at run time): look for its descriptor there.
                assertTrue(new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lorg/spongepowered/asm/mixin/Mixin;"), name);
                (name.startsWith("client.") || name.contains(".client.") ? expectedClient : expectedCommon).add(name);
            }
        }
        // A name listed twice in the config makes its list one longer than the expected one, so
        // this comparison fails.
        assertEquals(expectedCommon.stream().sorted().toList(), common.stream().sorted().toList());
        assertEquals(expectedClient.stream().sorted().toList(), client.stream().sorted().toList());
    }

    /**
     * The side key must hold a JSON array of strings; each element is taken as a plain class name.
     */
    private static List<String> names(JsonObject config, String side) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : config.getAsJsonArray(side)) {
            names.add(e.getAsString());
        }
        return names;
    }
}
