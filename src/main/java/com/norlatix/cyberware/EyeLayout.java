/*
 * Describes where a player's two eyes sit on an 8-pixel face and how far the eye overlay is
 * shifted. It provides a Codec for saved data and a StreamCodec for the network. Both record
 * constructors clamp their values, so any decoded or edited layout stays in range. Overlay chooses
 * which colored overlay applies from the player's state, and a custom color from ImplantColors
 * overrides the default. opticEye picks the eye for the optic from the face cyberware slots.
 */
package com.norlatix.cyberware;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Player;

public record EyeLayout(EyeLayout.Eye right, EyeLayout.Eye left, int overlayX, int overlayY) {

    public static final int FACE = 8;
    public static final int MAX_EYE = 2;

    public static final int STEPS_PER_PIXEL = 4;
    /**
     * Bound on the overlay offset in both directions on each axis.
     */
    public static final int MAX_OFFSET = 16;

    /**
     * Side indices for eye and withEye; any value other than LEFT selects the right eye.
     */
    public static final int RIGHT = 0;
    public static final int LEFT = 1;

    public static final String OVERLAY = "eye_overlay";

    public enum Overlay {
        NETRUNNING(0xF03A3A),
        SCANNER(0x46D8FF),
        HOLOCALL(0xFFB830);

        /**
         * Lower-case enum name, for example "scanner", used both as the ImplantColors key and by
         * byId.
         */
        public final String id = name().toLowerCase(Locale.ROOT);
        public final int color;

        Overlay(int color) {
            this.color = color;
        }

        public int color(ImplantColors colors) {
            var custom = colors.get(OVERLAY, id);
            // A null lookup means no custom color is set, so the built-in color applies.
            return custom != null ? custom : color;
        }

        public static Overlay byId(String id) {
            for (var overlay : values()) {
                if (overlay.id.equals(id)) {
                    return overlay;
                }
            }
            // Unknown ids yield null rather than a default overlay.
            return null;
        }

        public static Overlay active(Player player) {
            // The check order sets precedence: an open deck beats a call, a call beats scanning,
            // and null means no overlay.
            if (player.getData(PlayerData.DECK_OPEN)) return NETRUNNING;
            if (player.getData(PlayerData.IN_CALL)) return HOLOCALL;
            return ImplantEffects.scanning(player) ? SCANNER : null;
        }
    }

    public record Eye(int x, int y, int width, int height) {

        public static final Codec<Eye> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("x").forGetter(Eye::x),
                Codec.INT.fieldOf("y").forGetter(Eye::y),
                Codec.INT.fieldOf("width").forGetter(Eye::width),
                Codec.INT.fieldOf("height").forGetter(Eye::height)).apply(i, Eye::new));

        public static final StreamCodec<ByteBuf, Eye> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Eye::x, ByteBufCodecs.VAR_INT, Eye::y,
                ByteBufCodecs.VAR_INT, Eye::width, ByteBufCodecs.VAR_INT, Eye::height, Eye::new);

        public Eye {
            // Size is clamped before position so the position bounds use the final size. For
            // example, Eye(7, 4, 3, 1) becomes width 2, then x is clamped to 0..6, giving 6.
            width = Math.clamp(width, 1, MAX_EYE);
            height = Math.clamp(height, 1, MAX_EYE);
            x = Math.clamp(x, 0, FACE - width);
            y = Math.clamp(y, 0, FACE - height);
        }

        public float centerX() {
            // Center in face pixels; x 1 with width 2 gives 2.0.
            return x + width / 2.0F;
        }

        public float centerY() {
            return y + height / 2.0F;
        }
    }

    /**
     * Two 2x1 eyes on row 4, with centers at 2.0 and 6.0, mirrored around the face's middle.
     */
    public static final EyeLayout DEFAULT = new EyeLayout(
            new Eye(1, 4, 2, 1),
            new Eye(5, 4, 2, 1),
            0, 0);

    public static final Codec<EyeLayout> CODEC = RecordCodecBuilder.create(i -> i.group(
            Eye.CODEC.fieldOf("right").forGetter(EyeLayout::right),
            Eye.CODEC.fieldOf("left").forGetter(EyeLayout::left),
            Codec.INT.fieldOf("overlay_x").forGetter(EyeLayout::overlayX),
            Codec.INT.fieldOf("overlay_y").forGetter(EyeLayout::overlayY)).apply(i, EyeLayout::new));

    public static final StreamCodec<ByteBuf, EyeLayout> STREAM_CODEC = StreamCodec.composite(
            Eye.STREAM_CODEC, EyeLayout::right,
            Eye.STREAM_CODEC, EyeLayout::left,
            ByteBufCodecs.VAR_INT, EyeLayout::overlayX,
            ByteBufCodecs.VAR_INT, EyeLayout::overlayY,
            EyeLayout::new);

    public EyeLayout {
        // An offset of 20 is stored as 16 and -30 as -16.
        overlayX = Math.clamp(overlayX, -MAX_OFFSET, MAX_OFFSET);
        overlayY = Math.clamp(overlayY, -MAX_OFFSET, MAX_OFFSET);
    }

    /**
     * RIGHT is the result whenever slot 0 holds an optic or slot 1 does not.
     */
    public static int opticEye(Player player) {
        var face = player.getData(PlayerData.FACE);
        // Only the left eye when the optic sits in face slot 1 and not in slot 0
        return optic(face, 1) && !optic(face, 0)
                ? LEFT
                : RIGHT;
    }

    private static boolean optic(CyberwareSlots face, int slot) {
        return KiroshiOptics.optic(Implant.of(face.get(slot).item()));
    }

    public Eye eye(int side) {
        return side == LEFT ? left : right;
    }

    /**
     * Returns a new layout with the overlay offsets carried over; any side other than LEFT
     * replaces the right eye.
     */
    public EyeLayout withEye(int side, Eye eye) {
        return side == LEFT
                ? new EyeLayout(right, eye, overlayX, overlayY)
                : new EyeLayout(eye, left, overlayX, overlayY);
    }

    public EyeLayout withOverlay(int x, int y) {
        return new EyeLayout(right, left, x, y);
    }
}
