package com.norlatix.client.hud;

import com.norlatix.Norlatix;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The single draw path for HUD elements: each element is drawn at its placement against a pose
 * that is translated and scaled, and the box it reports is remembered as its size.
 *
 * <p>Custom positions live in {@code norlatix-hud.json} under the config directory: one
 * {@code <element>: {x, y, scale, visible}} entry per element with a custom placement, keyed by
 * the element's id.
 *
 * <p>Positions are fractions of the guiWidth/guiHeight (so {@code (.5, .5)} is the center) and
 * {@code scale} multiplies whatever the pose carries.
 */
public final class HudLayout {

    /** Where one element is drawn. Fractions survive a change of GUI scale or window size. */
    public record Placement(float x, float y, float scale, boolean visible) {
        static final float MIN_SCALE = .5F;
        static final float MAX_SCALE = 2;
        static final Codec<Placement> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("x").forGetter(Placement::x),
            Codec.FLOAT.fieldOf("y").forGetter(Placement::y),
            Codec.FLOAT.fieldOf("scale").forGetter(Placement::scale),
            Codec.BOOL.fieldOf("visible").forGetter(Placement::visible)
        ).apply(i, Placement::new));

        /**
         * This runs for every placement, including ones read from the file, so an out-of-range
         * stored value comes back clamped: a scale of 3 loads as 2.
         */
        public Placement {
            x = Mth.clamp(x, 0, 1);
            y = Mth.clamp(y, 0, 1);
            scale = Mth.clamp(scale, MIN_SCALE, MAX_SCALE);
        }

        Placement moved(float x, float y) {
            return new Placement(x, y, scale, visible);
        }

        Placement scaled(float scale) {
            return new Placement(x, y, scale, visible);
        }

        Placement shown(boolean visible) {
            return new Placement(x, y, scale, visible);
        }
    }

    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("norlatix-hud.json");
    private static final Codec<Map<String, Placement>> FILE_CODEC = Codec.unboundedMap(Codec.STRING, Placement.CODEC);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Map<HudElement, Placement> PLACEMENTS = new EnumMap<>(HudElement.class);
    /** Measured each frame while drawing; only the element knows how wide its text is. */
    private static final Map<HudElement, HudElement.Box> BOUNDS = new EnumMap<>(HudElement.class);
    private static boolean loaded;

    /**
     * Draws one element at its placement. Outside of a preview, hidden elements and every
     * element while the editor is open are skipped.
     *
     * @return the drawn box in screen pixels; {@code null} if nothing was drawn.
     */
    public static HudElement.Box draw(GuiGraphics g, HudElement element, float partialTick, boolean preview) {
        Placement placement = get(element);
        // The editor draws every element itself in preview mode, so this pass stands down while
        // the editor is open instead of drawing each element twice.
        if (!preview && (!placement.visible() || Minecraft.getInstance().screen instanceof HudEditorScreen))
            return null;

        // Anchor from the stored fraction, pushed back onto the screen using the size measured last time.
        int ax = (int) (placement.x() * g.guiWidth());
        int ay = (int) (placement.y() * g.guiHeight());
        // Uses the size from the previous draw, because this one is unknown until the drawer
        // returns; the very first draw is not pushed back.
        HudElement.Box last = BOUNDS.get(element);
        if (last != null) {
            ax += inside(ax + last.x0(), ax + last.x1(), g.guiWidth());
            ay += inside(ay + last.y0(), ay + last.y1(), g.guiHeight());
        }
        float scale = placement.scale();
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(ax, ay, 0);
        pose.scale(scale, scale, 1);
        HudElement.Box box = element.drawer.draw(g, partialTick, preview);
        pose.popPose();
        if (box == null)
            return null;
        // Converts to screen pixels, rounding outward so partly covered pixels are included. For
        // example, at scale 1.5, x0 = -3 becomes -5 and x1 = 15 becomes 23.
        box = new HudElement.Box(
            Mth.floor(box.x0() * scale), Mth.floor(box.y0() * scale),
            Mth.ceil(box.x1() * scale), Mth.ceil(box.y1() * scale)
        );
        // Stored relative to the anchor; the caller gets the box moved onto the anchor.
        BOUNDS.put(element, box);
        return new HudElement.Box(ax + box.x0(), ay + box.y0(), ax + box.x1(), ay + box.y1());
    }

    static HudElement.Box bounds(HudElement element) {
        return BOUNDS.get(element);
    }

    /**
     * The push along one axis that puts a span inside the screen: positive when it sticks out
     * past the low end, negative when past the high end (never so far that the low end leaves
     * the screen), zero when it already fits.
     */
    static int inside(int low, int high, int size) {
        // Examples with size 480: the span -10..20 gives +10 and the span 470..500 gives -20. The
        // span 10..600 is wider than the screen, so it gives -10, which puts its low end at 0.
        return low < 0 ? -low : high > size ? Math.max(-low, size - high) : 0;
    }

    static Placement get(HudElement element) {
        load();
        // Elements without a custom entry fall back to their defaults, which is how reset and
        // resetAll take effect.
        return PLACEMENTS.getOrDefault(element, element.defaults);
    }

    static void set(HudElement element, Placement placement) {
        load();
        PLACEMENTS.put(element, placement);
    }

    static void reset(HudElement element) {
        load();
        PLACEMENTS.remove(element);
    }

    static void resetAll() {
        load();
        PLACEMENTS.clear();
    }

    /** Only elements with a custom placement get written out. */
    static void save() {
        // EnumMap iterates in declaration order, so the file lists elements in that order.
        Map<String, Placement> placements = new LinkedHashMap<>();
        PLACEMENTS.forEach((element, placement) -> placements.put(element.id(), placement));
        // Encoding and writing failures are only logged, never thrown.
        FILE_CODEC.encodeStart(JsonOps.INSTANCE, placements)
            .resultOrPartial(Norlatix.LOGGER::warn)
            .ifPresent(json -> {
                try {
                    Files.createDirectories(FILE.getParent());
                    Files.writeString(FILE, GSON.toJson(json));
                } catch (IOException e) {
                    Norlatix.LOGGER.warn("Could not save the HUD layout to {}", FILE, e);
                }
            });
    }

    /** Reads the file once; entries for unknown ids are ignored. */
    private static void load() {
        if (loaded)
            return;
        // Set before reading so a missing or broken file is only tried once and the defaults stay
        // in use.
        loaded = true;
        if (!Files.exists(FILE))
            return;
        try {
            // resultOrPartial logs a decoding error and still applies a partial result when one
            // exists.
            FILE_CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(Files.readString(FILE)))
                .resultOrPartial(Norlatix.LOGGER::warn)
                .ifPresent(placements -> {
                    for (HudElement element : HudElement.values()) {
                        Placement placement = placements.get(element.id());
                        if (placement != null)
                            PLACEMENTS.put(element, placement);
                    }
                });
        } catch (IOException | RuntimeException e) {
            Norlatix.LOGGER.warn("Could not read the HUD layout from {}", FILE, e);
        }
    }
}
