/*
 * Checks the assets the started client reads. Recording lambdas that stand in for the resource
 * manager capture which files the mesh and rig reload listeners and the shader registration ask
 * for. The shader JSON files are then parsed to confirm they declare the uniforms and samplers the
 * code sets. The main source tree is scanned for translation keys, the key families that screens
 * build at run time are added, and every key is looked up in the English lang file.
 */
package com.norlatix.client;

import static com.norlatix.Booted.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlatix.client.cyberware.SandevistanLayer;
import com.norlatix.client.hud.HudElement;
import com.norlatix.cyberware.EyeLayout;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import org.junit.jupiter.api.Test;

/** The assets the client reads, from the mod's start: meshes and rigs, shaders, the lang file. */
class AssetsTest {
    /**
     * This is the started client's resource manager, so the lookups see the mod's packaged assets.
     */
    private static final ResourceManager RESOURCES = Minecraft.getInstance().getResourceManager();

    /**
     * Paths are resolved in the norlatix namespace. A missing file throws instead of returning
     * empty, and the stream is closed by the try.
     */
    private static JsonObject json(String path) throws IOException {
        try (var in = RESOURCES.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath("norlatix", path)).open()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Collects the "name" field of each object in the given array, such as a program's "uniforms"
     * or "samplers".
     */
    private static Set<String> names(JsonObject program, String list) {
        Set<String> names = new HashSet<>();
        for (JsonElement e : program.getAsJsonArray(list)) names.add(e.getAsJsonObject().get("name").getAsString());
        return names;
    }

    @Test
    void eachMeshAndRigReloadListenerReadsItsFile() {
        List<String> read = new ArrayList<>();
        // Records each requested path, then hands the request on to the real manager, so listeners
        // load exactly as they normally would.
        ResourceManager recording = id -> {
            read.add(id.getPath());
            return RESOURCES.getResource(id);
        };
        // Every registered listener must be a ResourceManagerReloadListener, or the cast fails.
        HOST.reloads.listeners.forEach(l -> ((ResourceManagerReloadListener) l).onResourceManagerReload(recording));
        List<String> files = new ArrayList<>(List.of("sandevistan_mesh", "gorilla_arms_mesh", "cyber_limbs_mesh", "monowire_rig"));
        // Five modes for each of three prefixes gives 15 files, plus the four fixed meshes and the
        // rig, for 19 expected paths.
        for (String mode : List.of("rig", "skin", "skin_slim", "sleeve", "sleeve_slim")) {
            files.addAll(List.of("projectile_launcher_" + mode, "mantis_left_" + mode, "mantis_right_" + mode));
        }
        // containsAll lets listeners read more than these files; the failure message lists what
        // was actually read.
        assertTrue(read.containsAll(files.stream().map(f -> "models/cyberware/" + f + ".json").toList()), read.toString());
        assertNotNull(SandevistanLayer.geometry());
    }

    @Test
    void eachShaderFileParsesAndNamesTheUniformsTheCodeSets() throws IOException {
        Set<String> read = new TreeSet<>();
        RegisterShadersEvent event = new RegisterShadersEvent(id -> {
            read.add(id.getPath());
            return RESOURCES.getResource(id);
        });
        // Posting on the mod bus runs the mod's shader registration against this event's recording
        // provider.
        HOST.modBus.post(event);
        List<String> echo = List.of("EchoTransform", "EchoNormalMat", "BlockShading", "EchoFullBright");
        List<String> palette = List.of("PaletteShadow", "PaletteDark", "PaletteMidtone", "PaletteHighlight");
        Map<String, List<String>> core = Map.of("sandevistan_palette", Stream.concat(echo.stream(), palette.stream()).toList(),
                "sandevistan_palette_wire", Stream.concat(Stream.of("EchoTransform"), palette.stream()).toList(),
                "sandevistan_live", echo, "scan_reveal", List.of("DepthRange"));
        assertEquals(4, event.shaders.size());
        // Comparing TreeSets ignores order but requires exactly the four core programs to have
        // been read, with none missing and none extra.
        assertEquals(new TreeSet<>(core.keySet().stream().map(n -> "shaders/core/" + n + ".json").toList()), read);
        for (var shader : core.entrySet()) {
            assertTrue(names(json("shaders/core/" + shader.getKey() + ".json"), "uniforms").containsAll(shader.getValue()), shader.getKey());
        }
        assertTrue(names(json("shaders/core/scan_reveal.json"), "samplers").containsAll(List.of("Sampler0", "Sampler1", "Sampler2", "Sampler3")));

        Map<String, List<String>> post = Map.of("berserk", List.of("Strength", "BerserkTime", "Impulse", "Distortion"),
                "psychosis", List.of("Time", "Strength", "Seed", "Organic"),
                "sandevistan", List.of("WorldTime", "SandevistanStrength", "SandevistanMovement", "SandevistanPulse",
                        "TimeDilationStyle", "AfterimageStrength", "EntityMask", "EchoFade"));
        for (var chain : post.entrySet()) {
            JsonObject file = json("shaders/post/" + chain.getKey() + ".json");
            // Only the first pass of each post chain is checked. Its program name is parsed as a
            // resource location, and that location's path points to shaders/program/<path>.json.
            ResourceLocation first = ResourceLocation.parse(file.getAsJsonArray("passes").get(0).getAsJsonObject().get("name").getAsString());
            assertTrue(names(json("shaders/program/" + first.getPath() + ".json"), "uniforms").containsAll(chain.getValue()), chain.getKey());
        }
        List<String> targets = new ArrayList<>();
        json("shaders/post/sandevistan.json").getAsJsonArray("targets").forEach(t -> targets.add(t.getAsString()));
        assertTrue(targets.containsAll(List.of("scene_depth", "entity_depth", "afterimages", "live")), targets.toString());
    }

    @Test
    void everyTranslationKeyTheCodeUsesHasAnEntry() throws IOException {
        JsonObject lang = json("lang/en_us.json");
        Set<String> keys = new TreeSet<>();
        // Keys written out whole: any translatable("...norlatix..."), and any "<kind>.norlatix.<name>" (arrays, ternaries).
        Pattern literal = Pattern.compile("translatable\\(\\s*\"([a-z0-9_.]*norlatix[a-z0-9_.]*[a-z0-9])\"|\"([a-z0-9_]+\\.[a-z0-9_.]*norlatix\\.[a-z0-9_.]*[a-z0-9])\"");
        Pattern netrunning = Pattern.compile("message\\(\\w+, ?\"([a-z_]+)\"\\)"); // Netrunning.message adds its prefix
        // The relative path requires the tests to run from the project root.
        try (Stream<Path> sources = Files.walk(Path.of("src/main/java"))) {
            for (Path source : sources.filter(p -> p.toString().endsWith(".java")).toList()) {
                String text = Files.readString(source);
                Matcher m = literal.matcher(text), n = netrunning.matcher(text);
                while (m.find()) keys.add(m.group(1) != null ? m.group(1) : m.group(2));
                while (n.find()) keys.add("message.norlatix.netrunning." + n.group(1));
            }
        }
        // The families the screens build at run time.
        for (String page : List.of("cyberware", "body", "customize", "deck")) keys.add("screen.norlatix.page." + page);
        // Each HUD element's enum constant name, lowercased, completes a key in this family.
        for (HudElement element : HudElement.values()) keys.add("hud.norlatix.element." + element.name().toLowerCase(Locale.ROOT));
        for (EyeLayout.Overlay overlay : EyeLayout.Overlay.values()) keys.add("screen.norlatix.part.eye_overlay." + overlay.id);
        keys.add("screen.norlatix.part.eye_overlay.eyes");
        keys.addAll(List.of("screen.norlatix.display.model", "screen.norlatix.display.glint"));
        // Requiring more than 200 keys catches a scan that silently found nothing, for example
        // when run from the wrong directory.
        assertTrue(keys.size() > 200, "keys found: " + keys.size());
        // Comparing against an empty list makes a failure print every missing key at once.
        assertEquals(List.of(), keys.stream().filter(k -> !lang.has(k)).toList());
        assertEquals("Incoming call", lang.get("hud.norlatix.call.incoming").getAsString(),
                "the ringing row's status beside \"Calling\"; the call ring draws its own glyph");
    }
}
