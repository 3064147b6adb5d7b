package com.norlatix.client.cyberware;

import com.norlatix.Norlatix;
import com.norlatix.cyberware.ArmImplants;
import com.norlatix.cyberware.ImplantColors;
import com.norlatix.cyberware.ImplantDisplay;
import com.norlatix.cyberware.PlayerData;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/**
 * Recolours implant textures to a player's colour scheme.
 *
 * <p>Each pixel of a sheet is classified into a part by hue and brightness; a recoloured
 * pixel takes the part's chosen colour scaled by the ratio of its own luminance to the
 * part's mean luminance, so the authored shading survives. Generated textures are
 * cached per colour combination; implants left at their defaults use the base sheet
 * and never generate one.</p>
 */
public final class ImplantTint {
    /**
     * Access-ordered, so get() refreshes an entry and iteration starts at the least recently used
     * one. generate() evicts from there once more than MAX textures are held.
     */
    private static final Map<String, net.minecraft.resources.ResourceLocation> CACHE =
            new LinkedHashMap<String, net.minecraft.resources.ResourceLocation>(16, 0.75f, true);
    /**
     * One analysis per sheet name. computeIfAbsent records nothing when analyse() returns null, so
     * a missing or unreadable sheet is read again on each lookup.
     */
    private static final java.util.Map<String, Analysis> ANALYSES = new java.util.HashMap<>();
    private static final int MAX = 64;

    /** The parts each implant can be recoloured in. */
    private static final java.util.Map<String, java.util.List<String>> PARTS = java.util.Map.of(
            "sandevistan", java.util.List.of("brass", "steel", "copper", "lights"),
            "mantis_blades", java.util.List.of("steel", "dark", "brass"),
            "gorilla_arms", java.util.List.of("steel", "copper", "brass", "dark"),
            "projectile_launch_system", java.util.List.of("steel", "dark", "brass"),
            "monowire", java.util.List.of("dark", "steel", "brass", "wire"),
            "extendo_grip", java.util.List.of("brass", "steel"),
            "cyber_limbs", java.util.List.of("brass", "steel", "dark"));

    /** Strength of the hardware glint's texturing. */
    private static final float GLINT_SCALE = 1.0F;

    /**
     * A sheet name maps straight to textures/entity/<name>.png in the norlatix namespace.
     */
    public static net.minecraft.resources.ResourceLocation base(String implant) {
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "norlatix", "textures/entity/" + implant + ".png");
    }

    /** The texture for this player's choice in that implant — the base when nothing bears on it. */
    public static net.minecraft.resources.ResourceLocation texture(Player player, String implant) {
        // A null player reads as the empty scheme.
        return texture(player == null ? ImplantColors.EMPTY
                : player.getData(PlayerData.IMPLANT_COLORS), implant);
    }

    /**
     * The texture from a colour scheme directly — for previews that have an
     * {@link ImplantColors} but no player behind it.
     */
    public static net.minecraft.resources.ResourceLocation texture(ImplantColors colors, String implant) {
        return texture(colors, implant, implant);
    }

    /**
     * As {@link #texture(ImplantColors, String)}, but with the sheet named apart from
     * the implant whose scheme it wears.
     */
    public static net.minecraft.resources.ResourceLocation texture(
            ImplantColors colors, String implant, String sheet) {
        // Implants left at their defaults never generate a texture or touch the cache.
        if (!colors.customizes(implant)) return base(sheet);
        return generate(colors, implant, sheet, false);
    }

    /** The enchantment glint, drawn over hardware at equal depth. */
    public static final net.minecraft.client.renderer.RenderType GLINT =
            net.minecraft.client.renderer.RenderType.create("norlatix_hardware_glint",
                    com.mojang.blaze3d.vertex.DefaultVertexFormat.POSITION_TEX,
                    com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS,
                    1536,
                    net.minecraft.client.renderer.RenderType.CompositeState.builder()
                            .setShaderState(net.minecraft.client.renderer.RenderStateShard.RENDERTYPE_GLINT_SHADER)
                            .setTextureState(new net.minecraft.client.renderer.RenderStateShard.TextureStateShard(
                                    net.minecraft.client.renderer.entity.ItemRenderer.ENCHANTED_GLINT_ITEM, true, false))
                            .setWriteMaskState(net.minecraft.client.renderer.RenderStateShard.COLOR_WRITE)
                            .setCullState(net.minecraft.client.renderer.RenderStateShard.NO_CULL)
                            .setDepthTestState(net.minecraft.client.renderer.RenderStateShard.EQUAL_DEPTH_TEST)
                            .setTransparencyState(net.minecraft.client.renderer.RenderStateShard.GLINT_TRANSPARENCY)
                            .setTexturingState(new net.minecraft.client.renderer.RenderStateShard.TexturingStateShard(
                                    "norlatix_hardware_glint_texturing",
                                    () -> net.minecraft.client.renderer.RenderStateShard.setupGlintTexturing(GLINT_SCALE),
                                    com.mojang.blaze3d.systems.RenderSystem::resetTextureMatrix))
                            .createCompositeState(false));

    /**
     * The consumer an implant's hardware draws through, with the glint layered on when
     * the arm's item is foiled and the player shows glint on that implant.
     */
    public static com.mojang.blaze3d.vertex.VertexConsumer hardware(
            net.minecraft.client.renderer.MultiBufferSource buffers,
            Player player, net.minecraft.world.entity.HumanoidArm side, String implant) {
        var base = buffers.getBuffer(net.minecraft.client.renderer.RenderType
                .entityCutoutNoCull(texture(player, implant)));
        // The glint is added only when the arm's item is foiled and the player shows glint on this
        // implant. Otherwise the plain tinted buffer is returned.
        if (!ArmImplants.get(player, side)
                .is(net.minecraft.world.item.ItemStack::hasFoil)
                || !ImplantDisplay.glint(player, implant)) return base;
        // Each vertex goes to both buffers. The glint's equal depth test and colour-only writes
        // keep it on hardware already drawn at that depth, without changing depth.
        return com.mojang.blaze3d.vertex.VertexMultiConsumer.create(buffers.getBuffer(GLINT), base);
    }

    /**
     * The sheet reduced to its Lights pixels, saturated, in this player's colours;
     * {@code null} when the sheet cannot be read.
     */
    public static net.minecraft.resources.ResourceLocation lights(
            net.minecraft.world.entity.player.Player player, String implant) {
        // Unlike texture(), this generates even when nothing is customized. The lights flag gives
        // it a separate cache key, so it never replaces the full recolour.
        return generate(player.getData(PlayerData.IMPLANT_COLORS),
                implant, implant, true);
    }

    private static net.minecraft.resources.ResourceLocation generate(
            ImplantColors colors, String implant, String sheet, boolean lightsOnly) {
        // The sheet and the implant are keyed apart, since one implant's scheme can be worn by
        // another sheet.
        String key = sheet + "|" + implant + "|" + colors.signature(implant)
                + (lightsOnly ? "|lights" : "");
        net.minecraft.resources.ResourceLocation cached = CACHE.get(key);
        if (cached != null) return cached;

        Analysis a = analysis(sheet);
        // A failure is not cached, so it is retried on the next call.
        if (a == null) return lightsOnly ? null : base(sheet);

        var image = new com.mojang.blaze3d.platform.NativeImage(a.width, a.height, false);
        for (int y = 0; y < a.height; y++)
            for (int x = 0; x < a.width; x++) {
                int argb = a.pixels[y * a.width + x];
                int alpha = (argb >>> 24) & 0xFF;
                String group = a.groups[y * a.width + x];
                // Only parts listed for this implant and given a colour are recoloured. Pixels
                // with no part keep their source colour. Wire never occurs as a pixel group, so it
                // never changes the sheet.
                Integer target = group != null && PARTS.getOrDefault(implant, java.util.List.of()).contains(group)
                        ? colors.get(implant, group) : null;
                if (target != null && alpha > 0) {
                    // Example: part mean 0.50 and pixel luminance 0.60 give shade 1.2. A chosen
                    // red of 200 becomes 240, while 220 would give 264 and clamp to 255. The 0.001
                    // floor keeps an all-black part from dividing by zero.
                    float shade = luminance(argb) / Math.max(0.001f, a.mean.get(group));
                    int r = clamp(net.minecraft.util.FastColor.ARGB32.red(target) * shade);
                    int g = clamp(net.minecraft.util.FastColor.ARGB32.green(target) * shade);
                    int b = clamp((target & 0xFF) * shade);
                    argb = (alpha << 24) | (r << 16) | (g << 8) | b;
                }
                // In lights-only mode every other pixel becomes fully transparent. Lights pixels
                // are recoloured first, then pushed to full brightness.
                if (lightsOnly) argb = "lights".equals(group) ? glow(argb) : 0;
                // NativeImage stores pixels as ABGR.
                image.setPixelRGBA(x, y, net.minecraft.util.FastColor.ABGR32.fromArgb32(argb));
            }

        net.minecraft.resources.ResourceLocation id =
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        "norlatix", "tint/" + sheet + "/" + Integer.toHexString(key.hashCode()));
        Minecraft.getInstance().getTextureManager()
                .register(id, new net.minecraft.client.renderer.texture.DynamicTexture(image));
        CACHE.put(key, id);
        // Evicts the least recently used texture and frees it from the texture manager. The entry
        // just added is the most recent, so it is never the one removed.
        if (CACHE.size() > MAX) {
            var eldest = CACHE.entrySet().iterator().next();
            Minecraft.getInstance().getTextureManager().release(eldest.getValue());
            CACHE.remove(eldest.getKey());
        }
        return id;
    }

    /** Whether any pixel in the UV region belongs to the Lights part. */
    public static boolean lit(String implant, float u0, float v0, float u1, float v1) {
        Analysis a = analysis(implant);
        if (a == null) return false;
        // Reversed UVs from mirrored faces are ordered first, and the box is kept at least one
        // pixel wide and tall, then clipped to the sheet. Example: width 64 with u0 = u1 = 0.25
        // gives x0 16 and x1 17, so column 16 is checked.
        int x0 = (int) Math.floor(Math.min(u0, u1) * a.width);
        int y0 = (int) Math.floor(Math.min(v0, v1) * a.height);
        int x1 = Math.max(x0 + 1, (int) Math.ceil(Math.max(u0, u1) * a.width));
        int y1 = Math.max(y0 + 1, (int) Math.ceil(Math.max(v0, v1) * a.height));
        for (int y = Math.max(0, y0); y < Math.min(a.height, y1); y++)
            for (int x = Math.max(0, x0); x < Math.min(a.width, x1); x++)
                if ("lights".equals(a.groups[y * a.width + x])) return true;
        return false;
    }

    /** The glow colour, in packed {@code 0xRRGGBB} form. */
    public static int lightColor(Player player, String implant) {
        Integer chosen = player.getData(PlayerData.IMPLANT_COLORS).get(implant, "lights");
        // Alpha is forced opaque for glow() and stripped after. Example: 0x406020 has brightest
        // channel 0x60, scaled by about 2.66, which gives 0xAAFF55.
        return glow(0xFF000000 | (chosen != null ? chosen
                : defaultColor(implant, "lights"))) & 0xFFFFFF;
    }

    /** The part names the panel should offer for an implant: those present on its sheet, plus wire. */
    public static java.util.List<String> parts(String implant) {
        Analysis a = analysis(implant);
        if (a == null) return java.util.List.of();
        // Keeps PARTS order. A part is offered only if it has pixels on the sheet, except wire. A
        // missing sheet offers nothing, not even wire.
        return PARTS.getOrDefault(implant, java.util.List.of()).stream()
                .filter(p -> p.equals("wire") || a.mean.containsKey(p)).toList();
    }

    /**
     * The colour a part ships as: the part's average on the sheet, a fixed orange for
     * wire, and {@code 0x808080} when the sheet or the part's pixels are missing.
     */
    public static int defaultColor(String implant, String part) {
        // Checked before the analysis, so wire has a colour even without a sheet.
        if (part.equals("wire")) return 0xFF4520;
        Analysis a = analysis(implant);
        // Averages carry no alpha, only 0xRRGGBB.
        return a != null && a.average.containsKey(part) ? a.average.get(part) : 0x808080;
    }

    /** Which part a pixel belongs to, by its HSV hue, saturation and value. */
    public static String classify(int argb) {
        float r = net.minecraft.util.FastColor.ARGB32.red(argb) / 255f;
        float g = net.minecraft.util.FastColor.ARGB32.green(argb) / 255f;
        float b = net.minecraft.util.FastColor.ARGB32.blue(argb) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float v = max, s = max == 0 ? 0 : (max - min) / max;
        float h;
        if (max == min) h = 0;
        else h = 60f * ((max == r ? ((g - b) / (max - min)) % 6f
                : max == g ? (b - r) / (max - min) + 2f : (r - g) / (max - min) + 4f));
        // The red-max branch can give a negative hue, which is shifted into 0–360.
        if (h < 0) h += 360;
        // Bright, saturated green to cyan.
        if (h >= 65 && h <= 170 && s > 0.12f && v > 0.30f) return "lights";
        if (v < 0.25f) return "dark";
        if (s > 0.28f && h >= 32 && h <= 62) return "brass";
        if (s > 0.28f && (h < 32 || h > 330)) return "copper";
        if (v < 0.30f) return "dark";
        return "steel";
    }

    private record Analysis(int width, int height, int[] pixels, String[] groups,
                            java.util.Map<String, Float> mean, java.util.Map<String, Integer> average) {}

    private static Analysis analysis(String implant) {
        return ANALYSES.computeIfAbsent(implant, ImplantTint::analyse);
    }

    private static Analysis analyse(String implant) {
        var source = Minecraft.getInstance().getResourceManager().getResource(base(implant));
        if (source.isEmpty()) return null;
        try (var in = source.get().open();
             var image = com.mojang.blaze3d.platform.NativeImage.read(in)) {
            int w = image.getWidth(), h = image.getHeight();
            int[] pixels = new int[w * h];
            String[] groups = new String[w * h];
            var sums = new java.util.HashMap<String, float[]>();
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    // NativeImage returns ABGR. The value is converted so the rest of the class
                    // works in ARGB.
                    int argb = net.minecraft.util.FastColor.ABGR32
                            .fromArgb32(image.getPixelRGBA(x, y));
                    pixels[y * w + x] = argb;
                    // Near-transparent pixels keep their colour in pixels but get no part and
                    // count toward no mean.
                    if (((argb >>> 24) & 0xFF) < 10) continue;
                    // The Extendo Grip sheet is split down the middle: brass left, steel right.
                    String group = implant.equals("extendo_grip")
                            ? (x < w / 2 ? "brass" : "steel") : classify(argb);
                    groups[y * w + x] = group;
                    // Layout: luminance, red, green, blue, pixel count.
                    float[] sum = sums.computeIfAbsent(group, k -> new float[5]);
                    sum[0] += luminance(argb);
                    sum[1] += (argb >> 16) & 0xFF;
                    sum[2] += (argb >> 8) & 0xFF;
                    sum[3] += argb & 0xFF;
                    sum[4]++;
                }
            var mean = new java.util.HashMap<String, Float>();
            var average = new java.util.HashMap<String, Integer>();
            sums.forEach((group, sum) -> {
                // Every group in sums has at least one counted pixel, so the count is never zero.
                mean.put(group, sum[0] / sum[4]);
                average.put(group, ((int) (sum[1] / sum[4]) << 16)
                        | ((int) (sum[2] / sum[4]) << 8)
                        | (int) (sum[3] / sum[4]));
            });
            return new Analysis(w, h, pixels, groups, mean, average);
        } catch (Exception e) {
            Norlatix.LOGGER.warn("Could not analyse {} for recolouring", implant, e);
            return null;
        }
    }

    private static float luminance(int argb) {
        // Rec. 709 luma weights, giving 0 to 1.
        return (0.2126f * net.minecraft.util.FastColor.ARGB32.red(argb)
                + 0.7152f * net.minecraft.util.FastColor.ARGB32.green(argb)
                + 0.0722f * net.minecraft.util.FastColor.ARGB32.blue(argb)) / 255f;
    }

    /** Scales a pixel so its brightest channel is full, keeping its alpha. */
    private static int glow(int argb) {
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        // Example: (40, 80, 20) scales by 255 / 80, giving (128, 255, 64). The floor of 1 leaves
        // black at black instead of dividing by zero.
        float scale = 255f / Math.max(1, Math.max(r, Math.max(g, b)));
        return (argb & 0xFF000000)
                | (clamp(r * scale) << 16) | (clamp(g * scale) << 8) | clamp(b * scale);
    }

    private static int clamp(float v) {
        // Rounds, then bounds to a channel's 0–255.
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
