package com.norlatix.body;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.player.Player;

/** Connected-limb geometry for amputation and regrowth. */
public final class BodyGeometry {
    /** Player model scale. */
    public static final float MODEL_SCALE = 0.9375f;
    /** One 12-pixel model segment expressed in blocks. */
    public static final float SEGMENT = (12.0f / 16.0f) * MODEL_SCALE;

    private static float growing(LimbRegrowth g, BodyPart p, float stump) {
        // A missing part that is not the one regrowing has length 0. With a stump of 0.15 and
        // progress 0.5, the length is 0.15 + 0.85 × 0.5 = 0.575.
        return g.growing() == p ? stump + (1 - stump) * g.progress() : 0;
    }

    /**
     * Limb length where an uninjured limb is 1. A missing leg regrows from a 0.15 stump; a leg without
     * its foot is 0.75 and grows back to 1 while the foot regrows.
     */
    public static float legLength(LimbState state, LimbRegrowth g, BodyPart leg, BodyPart foot) {
        if (state.isMissing(leg)) return growing(g, leg, LimbRegrowth.START);
        if (state.isMissing(foot)) return g.growing() == foot ? 0.75f + 0.25f * g.progress() : 0.75f;
        return 1f;
    }

    /** Blocks the body is lowered by missing torso and legs. */
    public static float drop(LimbState functional, LimbRegrowth g, boolean passenger) {
        // A passenger that still has a body is never lowered.
        if (passenger && !functional.isMissing(BodyPart.BODY)) return 0f;
        float body = functional.isMissing(BodyPart.BODY) ? growing(g, BodyPart.BODY, LimbRegrowth.START) : 1f;
        // The longer leg holds the body up.
        float legs = Math.max(legLength(functional, g, BodyPart.LEFT_LEG, BodyPart.LEFT_FOOT),
                legLength(functional, g, BodyPart.RIGHT_LEG, BodyPart.RIGHT_FOOT));
        if (functional.isMissing(BodyPart.BODY)) legs = 0f;
        // Torso and legs are one segment each, so an intact body gives 0. Losing both legs with
        // nothing regrowing gives 0.703125 blocks, and losing the body gives 1.40625.
        return SEGMENT * (2f - body - legs);
    }

    /** Lowering for a player; corpses are not lowered. */
    public static float drop(Player p) {
        if (p.getPersistentData().getBoolean("ChromeCorpse")) return 0f;
        // The lowering is in scale-one units, so it follows the entity's scale.
        return drop(LimbAttachments.functional(p), LimbRegrowth.get(p), p.isPassenger()) * p.getScale();
    }

    /** Shrinks the player's height and eye height by the current lowering. */
    public static EntityDimensions dimensions(Player p, EntityDimensions d) {
        // Already-small poses stay as they are while the body is intact.
        if (d.height() < 1 && !LimbAttachments.get(p).isMissing(BodyPart.BODY)) return d;
        float h = drop(p);
        if (h == 0) return d;
        // The height never drops below half a block times the scale, unless it was already
        // shorter.
        float small = Math.min(d.height(), 0.5f * p.getScale());
        float reduced = Math.max(small, d.height() - h);
        // Keep the eye below the reduced height and above a small floor.
        float eye = Math.max(0.12f * p.getScale(), Math.min(reduced - 0.05f, d.eyeHeight() - h));
        return new EntityDimensions(d.width(), reduced, eye, d.attachments(), d.fixed());
    }
}
