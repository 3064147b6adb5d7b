/*
 * Draws a player's forearm opening into a folding grip: when the grip is active on an arm, the
 * forearm skin below the cut splits into four hinged panels and a sliding hand, lined on the
 * inside, and a two-chain scissor linkage reaches out from the wrist. Each arm goes through render
 * and then drawArm, which draws the skin twice (arm, then sleeve) in the arm part's own frame.
 * canonical then moves the stack into an arm-centred, mirrored frame, and hardware draws the
 * lining and linkage there. One Pose drives all of it: open swings the panels up to OPEN degrees
 * through a smoothstep, and extension stretches the linkage and, through shift, slides the hand by
 * the linkage's reach. VANILLA is the only shared mutable state, a lazily baked fallback arm mesh.
 */
package com.norlatix.client.extendo;

import com.norlatix.client.body.ClippedLimbRenderer;
import com.norlatix.client.body.CyberLimbRenderer;
import com.norlatix.client.cyberware.ImplantTint;
import com.norlatix.compat.HemodynamicsCompatibility;
import com.norlatix.extendo.ExtendoGrip;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws the Extendo Grip: the arm skin and lining around the opening forearm, the scissor linkage hardware,
 * and the bone poses used by chrome limbs.
 */
public final class ExtendoRenderer {

    /**
     * open drives the panel swing and extension the linkage reach, with 0 meaning closed or
     * folded. ease clamps open, but extension reaches lerp and the z scale unclamped.
     */
    public record Pose(float open, float extension) {
        public static final Pose REST = new Pose(0, 0);
    }

    /**
     * Pixel height of the split: every Face box starts at this y, and previewArm clips the plain
     * arm here.
     */
    public static final float CUT_Y = 3f;

    /**
     * Largest panel swing in degrees, reached when ease(open) is 1.
     */
    public static final float OPEN = 38f;
    /**
     * The linkage is drawn at this scale, and shift uses the same 0.5 factor so the hand tracks
     * the linkage tip.
     */
    public static final float SCALE = 0.5f;
    private static final float WRIST = 7f;
    private static final float CHROME_WRIST = 8.07f;
    /**
     * Folded reach of the chain in shift: at extension 0 its end lies 22.5 * sin 12° ≈ 4.678
     * pixels out, so shift(0) is about 0.
     */
    private static final float FOLDED = 4.68f;

    private static PartialModel part(String name) {
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath("create", "item/extendo_grip/" + name));
    }

    /**
     * Smoothstep: clamps t to 0..1 and returns 3t² - 2t³, which has zero slope at both ends. t =
     * 0.25 gives 0.0625 * 2.5 = 0.15625, and t = 0.5 gives 0.5.
     */
    static float ease(float t) {
        t = Math.clamp(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    private static float rad(float deg) {
        return (float) Math.toRadians(deg);
    }

    /**
     * Replays the second chain of scissor as a matrix, with one final 6/16 step, and reads the end
     * point's z translation (m32). That end lies at negative z, which hardware's 90° X turn maps
     * to +y, so -m32 * 16 is the reach in pixels. Subtracting FOLDED zeroes the folded pose, and
     * 0.5 matches SCALE. At extension 1 the segment angles are -102°, -78° and -102°, and the z
     * scale of 2 gives a reach of about 44.0, so shift ≈ (44.0 - 4.68) / 2 ≈ 19.7 pixels.
     */
    public static float shift(float extension) {
        // ext runs from 24° when folded to 156° when extended. At extension 0, hinge = 12 and
        // knuckle = 156.
        float ext = Mth.lerp(extension, 24f, 156f), hinge = ext / 2f, knuckle = 180f - ext;
        Matrix4f m = new Matrix4f().scale(1, 1, 1 + extension);
        m.rotateX(rad(-180f + hinge)).translate(0, 5.5f / 16f, 0);
        m.rotateX(rad(knuckle)).translate(0, 11f / 16f, 0);
        m.rotateX(rad(-knuckle)).translate(0, 6f / 16f, 0);
        return .5f * (-m.m32() * 16f - FOLDED);
    }

    /**
     * One quad of an axis-aligned box in pixels. axis selects x, y or z (0, 1, 2), positive picks
     * the hi or lo side on that axis, and part names the motion that moves it.
     */
    private record Face(String part, float[] lo, float[] hi, int axis, boolean positive) {}

    /**
     * Boxes in pixels of a canonical 4-wide arm centred on x = 0. Each side panel is 0.5 thick and
     * spans y 3 to 7. The hand spans y 7 to 10. The mount is a smaller core that motion never
     * moves.
     */
    private static final float[] FRONT_LO = {-2, 3, -2}, FRONT_HI = {2, 7, -1.5f};
    private static final float[] BACK_LO = {-2, 3, 1.5f}, BACK_HI = {2, 7, 2};
    private static final float[] OUTER_LO = {-2, 3, -1.5f}, OUTER_HI = {-1.5f, 7, 1.5f};
    private static final float[] INNER_LO = {1.5f, 3, -1.5f}, INNER_HI = {2, 7, 1.5f};
    private static final float[] HAND_LO = {-2, 7, -2}, HAND_HI = {2, 10, 2};
    private static final float[] MOUNT_LO = {-1.5f, 3, -1.5f}, MOUNT_HI = {1.5f, 4.4f, 1.5f};

    /**
     * Outward faces that carry the player's skin texture. The hand's axis-1 positive face is the
     * only cap included, because y grows downward and that face is the arm's bottom.
     */
    private static final List<Face> SKIN = List.of(
        new Face("front", FRONT_LO, FRONT_HI, 2, false),
        new Face("front", FRONT_LO, FRONT_HI, 0, false),
        new Face("front", FRONT_LO, FRONT_HI, 0, true),
        new Face("back", BACK_LO, BACK_HI, 2, true),
        new Face("back", BACK_LO, BACK_HI, 0, false),
        new Face("back", BACK_LO, BACK_HI, 0, true),
        new Face("outer", OUTER_LO, OUTER_HI, 0, false),
        new Face("inner", INNER_LO, INNER_HI, 0, true),
        new Face("hand", HAND_LO, HAND_HI, 2, false),
        new Face("hand", HAND_LO, HAND_HI, 2, true),
        new Face("hand", HAND_LO, HAND_HI, 0, false),
        new Face("hand", HAND_LO, HAND_HI, 0, true),
        new Face("hand", HAND_LO, HAND_HI, 1, true));

    /**
     * All the panel and hand faces missing from SKIN, plus five faces of the mount core (its top
     * at the cut is left out). These are textured from the grip texture and drawn only on
     * non-chrome arms.
     */
    private static final List<Face> LINING = List.of(
        new Face("front", FRONT_LO, FRONT_HI, 2, true),
        new Face("front", FRONT_LO, FRONT_HI, 1, false),
        new Face("front", FRONT_LO, FRONT_HI, 1, true),
        new Face("back", BACK_LO, BACK_HI, 2, false),
        new Face("back", BACK_LO, BACK_HI, 1, false),
        new Face("back", BACK_LO, BACK_HI, 1, true),
        new Face("outer", OUTER_LO, OUTER_HI, 0, true),
        new Face("outer", OUTER_LO, OUTER_HI, 1, false),
        new Face("outer", OUTER_LO, OUTER_HI, 1, true),
        new Face("outer", OUTER_LO, OUTER_HI, 2, false),
        new Face("outer", OUTER_LO, OUTER_HI, 2, true),
        new Face("inner", INNER_LO, INNER_HI, 0, false),
        new Face("inner", INNER_LO, INNER_HI, 1, false),
        new Face("inner", INNER_LO, INNER_HI, 1, true),
        new Face("inner", INNER_LO, INNER_HI, 2, false),
        new Face("inner", INNER_LO, INNER_HI, 2, true),
        new Face("mount", MOUNT_LO, MOUNT_HI, 0, false),
        new Face("mount", MOUNT_LO, MOUNT_HI, 0, true),
        new Face("mount", MOUNT_LO, MOUNT_HI, 2, false),
        new Face("mount", MOUNT_LO, MOUNT_HI, 2, true),
        new Face("mount", MOUNT_LO, MOUNT_HI, 1, true),
        new Face("hand", HAND_LO, HAND_HI, 1, false));

    /**
     * Chrome-arm bone names, each mapped to the Face part whose swing or slide it copies in
     * fitting.
     */
    static final Map<String, String> FRAME_BONES = Map.of(
        "forearm_front_shell", "inner",
        "forearm_rear_shell_front", "outer",
        "forearm_rear_shell_back", "outer",
        "actuator_cylinder", "outer",
        "actuator_rod", "outer",
        "inner_forearm_cheek", "front",
        "outer_forearm_cheek", "back",
        "palm", "hand",
        "backhand_plate", "hand");

    /**
     * Pivots in pixels for the chrome bones. hand has no entry because it only slides.
     */
    private static final Map<String, float[]> FRAME_HINGES = Map.of(
        "inner", new float[] { 2, 4.85f, 0 },
        "outer", new float[] { -2, 4.85f, 0 },
        "front", new float[] { 0, 5.16f, -2.25f },
        "back", new float[] { 0, 5.16f, 2.25f });

    /**
     * Builds the transform for one part at a pose. hand slides down by shift, and mount stays put.
     * Each panel rotates about its outer edge on the cut line (y = 3), with the sign chosen so it
     * swings outward: the front panel's turn of -a sends a point 4 pixels below the hinge to z
     * more negative.
     */
    private static Matrix4f motion(String part, Pose pose) {
        if (part.equals("hand"))
            return new Matrix4f().translate(0, shift(pose.extension()), 0);
        if (part.equals("mount"))
            return new Matrix4f();
        // open = 0.5 eases to 0.5, so a is 19° in radians, and open = 1 gives the full 38°.
        float a = rad(OPEN) * ease(pose.open());
        Vector3f hinge = part.equals("front") ? new Vector3f(0, 3, -2)
            : part.equals("back") ? new Vector3f(0, 3, 2)
            : part.equals("outer") ? new Vector3f(-2, 3, 0) : new Vector3f(2, 3, 0);
        Quaternionf turn = part.equals("front") ? new Quaternionf().rotationX(-a)
            : part.equals("back") ? new Quaternionf().rotationX(a)
            : part.equals("outer") ? new Quaternionf().rotationZ(a) : new Quaternionf().rotationZ(-a);
        // Translating to the hinge, rotating, then translating back pivots the part about the
        // hinge instead of the origin.
        return new Matrix4f().translate(hinge).rotate(turn).translate(-hinge.x, -hinge.y, -hinge.z);
    }

    public static void render(AbstractClientPlayer player, HumanoidArm hand, ModelPart part, ModelPart sleeve,
                              PoseStack stack, MultiBufferSource buffers, int light) {
        // The drawing is passed as a callback to HemodynamicsCompatibility.arm rather than run
        // directly.
        HemodynamicsCompatibility.arm(player, hand, false,
            () -> drawArm(player, hand, part, sleeve, stack, buffers, light));
    }

    private static void drawArm(AbstractClientPlayer player, HumanoidArm hand, ModelPart part, ModelPart sleeve,
                                PoseStack stack, MultiBufferSource buffers, int light) {
        // Nothing is drawn when the grip is off for this arm, the player is invisible or
        // spectating, or the vanilla arm part is hidden.
        if (!ExtendoGrip.active(player, hand) || player.isInvisible() || player.isSpectator() || !part.visible)
            return;
        Pose pose = ExtendoClient.pose(player, hand);
        boolean chrome = CyberLimbRenderer.chrome(player, hand);
        // slim only chooses which fallback mesh cube() bakes when the live part has no cube.
        boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
        ModelPart.Cube armCube = cube(part, hand == HumanoidArm.LEFT ? "left_arm" : "right_arm", slim);
        stack.pushPose();
        try {
            // Enter the arm part's frame so the pixel coordinates below line up with the arm cube.
            part.translateAndRotate(stack);
            if (!chrome) {
                VertexConsumer layer = buffers.getBuffer(RenderType.entityCutoutNoCull(player.getSkin().texture()));
                // The first pass uses the bare arm cube for both sizing and texture. The sleeve
                // pass keeps armCube for sizing but takes its UVs and grow from the sleeve cube,
                // so the overlay sits just outside the skin.
                skin(armCube, armCube, hand, pose, stack.last(), layer, light);
                if (player.isModelPartShown(hand == HumanoidArm.LEFT ? PlayerModelPart.LEFT_SLEEVE : PlayerModelPart.RIGHT_SLEEVE))
                    skin(
                        armCube,
                        cube(sleeve, hand == HumanoidArm.LEFT ? "left_sleeve" : "right_sleeve", slim),
                        hand,
                        pose,
                        stack.last(),
                        layer,
                        light);
            }
            // canonical changes the stack for the rest of this push, so it must come after the
            // skin passes, which work in the unmirrored arm frame.
            canonical(armCube, hand, stack);
            hardware(
                stack,
                buffers.getBuffer(RenderType.entityCutoutNoCull(ImplantTint.texture(player, "extendo_grip"))),
                pose,
                chrome,
                light,
                OverlayTexture.NO_OVERLAY);
        } finally {
            stack.popPose();
        }
    }

    /**
     * Moves to the arm cube's x centre and mirrors x for the left arm, so hardware always draws a
     * right arm. Arms under 3.5 pixels wide are narrowed to 0.75. Without a cube, the centre falls
     * back to ±1 and the width to normal. A wide right arm spanning x -3..1 centres at -1, and a
     * slim one spanning -2..1 centres at -0.5.
     */
    private static void canonical(ModelPart.Cube cube, HumanoidArm hand, PoseStack stack) {
        float center = cube == null ? (hand == HumanoidArm.LEFT ? 1 : -1) : (cube.minX + cube.maxX) / 2f;
        boolean slim = cube != null && (cube.maxX - cube.minX) < 3.5f;
        stack.translate(center / 16f, 0, 0);
        stack.scale((hand == HumanoidArm.LEFT ? -1 : 1) * (slim ? .75f : 1), 1, 1);
    }

    /**
     * Fallback player meshes, index 0 wide and 1 slim, each baked the first time it is needed and
     * reused after that.
     */
    private static final ModelPart[] VANILLA = new ModelPart[2];

    /**
     * Prefers the live part's own first cube. When the part is null or has no cube, it falls back
     * to the same-named child of a vanilla player mesh, so skin and canonical still get arm
     * dimensions.
     */
    private static ModelPart.Cube cube(ModelPart part, String piece, boolean slim) {
        ModelPart.Cube live = part == null ? null : cube(part);
        if (live != null)
            return live;
        int model = slim ? 1 : 0;
        if (VANILLA[model] == null)
            VANILLA[model] = LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, slim), 64, 64)
                .bakeRoot();
        return cube(VANILLA[model].getChild(piece));
    }

    /**
     * Keeps only the cube with an empty path and index 0, so cubes reached deeper in the visit are
     * ignored. Returns null when none matches. The one-slot array lets the lambda write its
     * result.
     */
    private static ModelPart.Cube cube(ModelPart part) {
        ModelPart.Cube[] found = { null };
        part.visit(new PoseStack(), (pose, path, index, cube) -> {
            if (path.isEmpty() && index == 0)
                found[0] = cube;
        });
        return found[0];
    }

    /**
     * Works in the frame set by canonical. For skin arms it first draws the lining from the right
     * half of the grip texture. Then, once open is above zero, it draws the scissor linkage, whose
     * UVs fall in the left half.
     */
    private static void hardware(PoseStack stack, VertexConsumer ink, Pose pose, boolean chrome, int light,
                                 int overlay) {
        if (!chrome) {
            var frame = stack.last();
            for (Face f : LINING) {
                var move = motion(f.part(), pose);
                // u and v are the two axes lying in the face. For axis 2 they are x and y.
                int u = (f.axis() + 1) % 3, v = (f.axis() + 2) % 3;
                // u0 and v0 centre the face's extent in a 16-pixel square. The front panel's
                // axis-2 face is 4 x 4, so u0 = v0 = 6, its x = -2 corner gets cu = 6, and its x =
                // 2 corner gets cu = 10.
                float u0 = 8 - (f.hi()[u] - f.lo()[u]) / 2f, v0 = 8 - (f.hi()[v] - f.lo()[v]) / 2f;
                // The normal passes through the part's motion and then the frame, so shading
                // follows the swung panel.
                Vector3f n = frame.transformNormal(move.transformDirection(normal(f)).normalize(), new Vector3f());
                for (Vector3f c : corners(f.lo(), f.hi(), f.axis(), f.positive())) {
                    float cu = u0 + (u == 0 ? c.x : u == 1 ? c.y : c.z) - f.lo()[u];
                    float cv = v0 + (v == 0 ? c.x : v == 1 ? c.y : c.z) - f.lo()[v];
                    var p = frame.pose().transformPosition(move.transformPosition(c).div(16f), new Vector3f());
                    // U is shifted into the right half of a 32-wide texture, and V spans 16. cu =
                    // 6 becomes U = 22 / 32 ≈ 0.69. Colour -1 is opaque white.
                    ink.addVertex(p.x, p.y, p.z, -1, (16f + cu) / 32f, cv / 16f, overlay, light, n.x, n.y, n.z);
                }
            }
        }
        // A closed grip shows no linkage.
        if (pose.open() <= 0)
            return;
        stack.pushPose();
        float wrist = chrome ? CHROME_WRIST : WRIST;
        try {
            // Anchor the linkage 2.34 pixels above the wrist height for this arm type.
            stack.translate(0, (wrist - 2.34f) / 16f, 0);
            // Turns the linkage so its -z reach points down the arm (+y), the direction shift
            // slides the hand.
            stack.mulPose(Axis.XP.rotationDegrees(90));
            stack.scale(SCALE, SCALE, SCALE);
            scissor(stack, ink, pose.extension(), light, overlay);
        } finally {
            stack.popPose();
        }
    }

    /**
     * Draws two three-link chains from one origin, with opposed angles so they cross like a
     * scissor. Each link's rotation stays on the stack, so the translate after it moves along the
     * rotated direction. The outer push stretches z by 1 + extension, doubling the reach at
     * extension 1 on top of the wider angles.
     */
    static void scissor(PoseStack stack, VertexConsumer ink, float extension, int light, int overlay) {
        float ext = Mth.lerp(extension, 24f, 156f), hinge = ext / 2f, knuckle = 180f - ext;
        stack.pushPose();
        stack.scale(1, 1, 1 + extension);
        stack.pushPose();
        link(stack, ink, THIN_SHORT, -hinge, 0, light, overlay);
        stack.translate(0, 5.5f / 16f, 0);
        link(stack, ink, WIDE_LONG, -knuckle, 0, light, overlay);
        stack.translate(0, 11f / 16f, 0);
        link(stack, ink, THIN_SHORT, knuckle, .5f / 16f, light, overlay);
        stack.popPose();
        stack.pushPose();
        // This second chain is the one shift replays to place the hand.
        link(stack, ink, WIDE_SHORT, -180f + hinge, 0, light, overlay);
        stack.translate(0, 5.5f / 16f, 0);
        link(stack, ink, THIN_LONG, knuckle, 0, light, overlay);
        stack.translate(0, 11f / 16f, 0);
        link(stack, ink, WIDE_SHORT, -knuckle, .5f / 16f, light, overlay);
        stack.popPose();
        stack.popPose();
    }

    /**
     * Rotates the caller's stack and does not undo it, so the angle carries into the next
     * translate and link. Only the model offset is pushed and popped. A missing model still
     * applies the rotation, so the chain keeps its shape.
     */
    private static void link(PoseStack stack, VertexConsumer ink, PartialModel part, float angle, float axialShift,
                             int light, int overlay) {
        stack.mulPose(Axis.XP.rotationDegrees(angle));
        BakedModel model = part.get();
        if (model == null)
            return;
        stack.pushPose();
        // Offsets the model half a block in -x and by axialShift along the link. This offset does
        // not carry to later links.
        stack.translate(-.5f, axialShift, 0);
        RandomSource random = RandomSource.create();
        // null plus all six directions gathers both the unculled quads and the face-culled quads.
        for (Direction side : new Direction[] { null, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH,
            Direction.WEST, Direction.EAST })
            for (BakedQuad quad : model.getQuads(null, side, random, ModelData.EMPTY, null)) {
                TextureAtlasSprite sprite = quad.getSprite();
                // Each vertex takes 8 ints in the block vertex layout. The floats at 0..2 are the
                // position and those at 4..5 are the atlas UV.
                int[] data = quad.getVertices();
                var pose = stack.last();
                // Uses one normal per quad, taken from its facing direction.
                Vector3f n = pose.transformNormal(new Vector3f(quad.getDirection().step()), new Vector3f());
                for (int i = 0; i < 4; i++) {
                    int k = i * 8;
                    Vector3f p = pose.pose().transformPosition(Float.intBitsToFloat(data[k]),
                        Float.intBitsToFloat(data[k + 1]), Float.intBitsToFloat(data[k + 2]), new Vector3f());
                    // Converts atlas UVs to sprite-local 0..1 so they index the grip texture
                    // passed in. U is halved into the left half, leaving the right half to the
                    // lining.
                    float u = (Float.intBitsToFloat(data[k + 4]) - sprite.getU0())
                        / (sprite.getU1() - sprite.getU0()) / 2f;
                    float v = (Float.intBitsToFloat(data[k + 5]) - sprite.getV0())
                        / (sprite.getV1() - sprite.getV0());
                    ink.addVertex(p.x, p.y, p.z, -1, u, v, overlay, light, n.x, n.y, n.z);
                }
            }
        stack.popPose();
    }

    /**
     * Unit vector along the face axis, negated for the lo side. Axis 2 negative gives (0, 0, -1).
     */
    private static Vector3f normal(Face f) {
        return new Vector3f(f.axis() == 0 ? 1 : 0, f.axis() == 1 ? 1 : 0, f.axis() == 2 ? 1 : 0)
            .mul(f.positive() ? 1 : -1);
    }

    /**
     * Draws the SKIN faces with the player texture. Each face is widened by grow where it touches
     * the box edge and moved by its part. It is then placed on the real arm by mirroring x for the
     * left arm, scaling slim arms by 0.75 and shifting to the cube centre cx. UVs come from the
     * same spot on the matching face of cube, so the split panels show the pixels the whole arm
     * would.
     */
    private static void skin(ModelPart.Cube armCube, ModelPart.Cube cube, HumanoidArm hand, Pose pose,
                             PoseStack.Pose frame, VertexConsumer layer, int light) {
        if (armCube == null || cube == null)
            return;
        float mirror = hand == HumanoidArm.LEFT ? -1 : 1;
        // Same slim test as canonical: vanilla slim arms are 3 wide and wide arms are 4.
        float x = armCube.maxX - armCube.minX < 3.5f ? .75f : 1;
        float cx = (armCube.minX + armCube.maxX) / 2f;
        // How far cube's bottom lies beyond the arm's. It is zero when both are the same cube, and
        // a sleeve inflated by 0.25 gives 0.25.
        float grow = bottom(cube) - bottom(armCube);
        for (Face f : SKIN) {
            var move = motion(f.part(), pose);
            float[] lo = f.lo().clone(), hi = f.hi().clone();
            for (int a : new int[] { 0, 2 }) {
                // x is divided by the slim scale so the later 0.75 factor still yields the full
                // grow: 0.25 becomes 0.333 before scaling.
                float o = a == 0 ? grow / x : grow;
                // Only coordinates on the outer ±2 edge grow. Inner panel faces at ±1.5 stay put.
                if (lo[a] <= -2)
                    lo[a] -= o;
                if (hi[a] >= 2)
                    hi[a] += o;
            }
            // Only the hand's bottom at y = 10 extends downward, and the cut at y = 3 never moves.
            if (hi[1] >= 10)
                hi[1] += grow;
            var normal = normal(f);
            // Finds the cube face with the same facing, mirrored in x for the left arm. A cube
            // lacking that face skips it.
            var key = polygon(cube, new Vector3f(normal.x * mirror, normal.y, normal.z));
            if (key == null)
                continue;
            Vector3f moved = move.transformDirection(new Vector3f(normal));
            Vector3f n = frame.transformNormal(
                new Vector3f(moved.x * mirror, moved.y, moved.z).normalize(), new Vector3f());
            for (Vector3f corner : corners(lo, hi, f.axis(), f.positive())) {
                // UVs are taken at the unmoved corner, so the texture travels with the panel
                // instead of sliding across it.
                float[] uv = uv(key, new Vector3f(cx + mirror * x * corner.x, corner.y, corner.z));
                Vector3f p = move.transformPosition(new Vector3f(corner));
                Vector3f vertex = frame.pose().transformPosition((cx + mirror * x * p.x) / 16f, p.y / 16f, p.z / 16f,
                    new Vector3f());
                layer.addVertex(vertex.x, vertex.y, vertex.z, -1, uv[0], uv[1], OverlayTexture.NO_OVERLAY, light, n.x, n.y,
                    n.z);
            }
        }
    }

    /**
     * Returns the largest vertex y, which is the lowest point because model y grows downward.
     * Returns -Float.MAX_VALUE when the cube has no vertices.
     */
    private static float bottom(ModelPart.Cube cube) {
        float y = -Float.MAX_VALUE;
        for (ModelPart.Polygon poly : cube.polygons)
            for (ModelPart.Vertex v : poly.vertices)
                y = Math.max(y, v.pos.y());
        return y;
    }

    /**
     * Builds the four corners of the face rectangle in the plane at lo or hi on axis. The winding
     * is reversed between the two sides so each quad winds the same way when seen from outside.
     * Axis 2 positive on the back panel gives (-2,3,2), (2,3,2), (2,7,2), (-2,7,2).
     */
    private static Vector3f[] corners(float[] lo, float[] hi, int axis, boolean positive) {
        int u = (axis + 1) % 3, v = (axis + 2) % 3;
        float c = positive ? hi[axis] : lo[axis];
        float[][] uv = positive
            ? new float[][] { { lo[u], lo[v] }, { hi[u], lo[v] }, { hi[u], hi[v] }, { lo[u], hi[v] } }
            : new float[][] { { lo[u], lo[v] }, { lo[u], hi[v] }, { hi[u], hi[v] }, { hi[u], lo[v] } };
        Vector3f[] result = new Vector3f[4];
        for (int i = 0; i < 4; i++) {
            float[] p = new float[3];
            p[axis] = c;
            p[u] = uv[i][0];
            p[v] = uv[i][1];
            result[i] = new Vector3f(p[0], p[1], p[2]);
        }
        return result;
    }

    /**
     * Returns the first polygon whose normal lies within about 26° of the wanted direction (cosine
     * above 0.9), or null if none does.
     */
    private static ModelPart.Polygon polygon(ModelPart.Cube cube, Vector3f normal) {
        for (ModelPart.Polygon polygon : cube.polygons)
            if (polygon.normal.dot(normal) > .9f)
                return polygon;
        return null;
    }

    /**
     * Treats the polygon as spanned from vertex 0 by edges to vertices 1 and 3. It projects the
     * point onto each edge to get fractions s and t, then interpolates the vertex UVs linearly. A
     * point at vertex 1 gives s = 1 and t = 0, returning vertex 1's UV. A zero-length edge
     * contributes 0.
     */
    private static float[] uv(ModelPart.Polygon polygon, Vector3f point) {
        ModelPart.Vertex[] v = polygon.vertices;
        Vector3f origin = v[0].pos,
            du = new Vector3f(v[1].pos).sub(origin),
            dv = new Vector3f(v[3].pos).sub(origin),
            rel = new Vector3f(point).sub(origin);
        float s = du.lengthSquared() == 0 ? 0 : rel.dot(du) / du.lengthSquared(),
            t = dv.lengthSquared() == 0 ? 0 : rel.dot(dv) / dv.lengthSquared();
        return new float[] {
            v[0].u + s * (v[1].u - v[0].u) + t * (v[3].u - v[0].u),
            v[0].v + s * (v[1].v - v[0].v) + t * (v[3].v - v[0].v) };
    }

    /**
     * @return the bone poses that follow the Extendo Grip's folding hinge on a chrome arm, or null when the
     *     grip is inactive or the arm is not chrome.
     */
    public static CyberLimbRenderer.Fitting fitting(AbstractClientPlayer player, HumanoidArm hand) {
        if (!ExtendoGrip.active(player, hand) || !CyberLimbRenderer.chrome(player, hand))
            return null;
        var pose = ExtendoClient.pose(player, hand);
        // Same swing as motion. Here the pivots come from FRAME_HINGES and every offset is divided
        // by 16, so the matrices are in block units.
        float a = rad(OPEN) * ease(pose.open());
        var poses = new HashMap<String, Matrix4f>();
        // Each bone gets its own matrix, and bones sharing a part get equal ones.
        FRAME_BONES.forEach((piece, part) -> {
            if (part.equals("hand")) {
                poses.put(piece, new Matrix4f().translate(0, shift(pose.extension()) / 16f, 0));
                return;
            }
            float[] h = FRAME_HINGES.get(part);
            Quaternionf turn = part.equals("front") ? new Quaternionf().rotationX(-a)
                : part.equals("back") ? new Quaternionf().rotationX(a)
                : part.equals("outer") ? new Quaternionf().rotationZ(a) : new Quaternionf().rotationZ(-a);
            poses.put(piece, new Matrix4f().translate(h[0] / 16f, h[1] / 16f, h[2] / 16f)
                .rotate(turn).translate(-h[0] / 16f, -h[1] / 16f, -h[2] / 16f));
        });
        return CyberLimbRenderer.fitting(poses);
    }

    /**
     * Static finals set when the class initialises, so they exist before scissor can run.
     */
    private static final PartialModel THIN_SHORT = part("thin_short"),
        WIDE_SHORT = part("wide_short"), THIN_LONG = part("thin_long"), WIDE_LONG = part("wide_long");

    /**
     * Draws a preview arm: the arm and sleeve cut at {@link #CUT_Y}, and the grip's geometry at the preview
     * pose for the given time.
     */
    public static void previewArm(ModelPart arm, ModelPart sleeve, PoseStack stack, MultiBufferSource buffers,
                                  ResourceLocation framework,
                                  ResourceLocation skin, float seconds, int light) {
        // The preview always draws a right arm, with the lining shown (chrome is false).
        var pose = ExtendoClient.preview(seconds);
        var layer = buffers.getBuffer(RenderType.entityCutoutNoCull(skin));
        // CUT_Y - cube.minY is the cut measured from each cube's top, so a vanilla arm starting at
        // y = -2 is cut 5 pixels down.
        for (ModelPart model : new ModelPart[] { arm, sleeve })
            model.visit(stack, (mat, path, i, cube) -> ClippedLimbRenderer
                .render(cube, CUT_Y - cube.minY, mat, layer, light, OverlayTexture.NO_OVERLAY, -1));
        stack.pushPose();
        try {
            arm.translateAndRotate(stack);
            var right = cube(arm);
            // The same two skin passes as drawArm, with the sleeve cube giving UVs and grow.
            skin(right, right, HumanoidArm.RIGHT, pose, stack.last(), layer, light);
            skin(right, cube(sleeve), HumanoidArm.RIGHT, pose, stack.last(), layer, light);
            canonical(right, HumanoidArm.RIGHT, stack);
            hardware(stack, buffers.getBuffer(RenderType.entityCutoutNoCull(framework)), pose, false, light,
                OverlayTexture.NO_OVERLAY);
        } finally {
            stack.popPose();
        }
    }

    /**
     * Player render layer that tries both arms every frame and leaves it to drawArm to decide
     * whether each arm shows.
     */
    public static final class Layer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        public Layer(PlayerRenderer renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack stack, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                           float walk, float swing, float bob, float yaw, float pitch, float scale) {
            var model = getParentModel();
            ExtendoRenderer.render(player, HumanoidArm.LEFT, model.leftArm, model.leftSleeve, stack, buffers, light);
            ExtendoRenderer.render(player, HumanoidArm.RIGHT, model.rightArm, model.rightSleeve,
                stack, buffers, light);
        }
    }
}
