// Stand-in for the host class net.minecraft.client.model.geom.ModelPart (not served by any registry): a posed part with cubes and named children; drawing does nothing.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public boolean visible = true, skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) { this.cubes = cubes; this.children = children; }
    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }
    public PartPose storePose() { return PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot); }
    /**
     * Always the zero pose here; the game returns the pose the part was baked with.
     */
    public PartPose getInitialPose() { return PartPose.ZERO; }
    /**
     * So this zeroes the part rather than restoring its baked pose as the game does.
     */
    public void resetPose() { loadPose(PartPose.ZERO); }
    public void loadPose(PartPose p) { x = p.x; y = p.y; z = p.z; xRot = p.xRot; yRot = p.yRot; zRot = p.zRot; }
    public void copyFrom(ModelPart o) { x = o.x; y = o.y; z = o.z; xRot = o.xRot; yRot = o.yRot; zRot = o.zRot; }
    public void translateAndRotate(PoseStack stack) {
        stack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) stack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }
    public void render(PoseStack stack, VertexConsumer buffer, int light, int overlay) { render(stack, buffer, light, overlay, -1); }
    /**
     * Draws nothing, where the game emits each visible cube's quads into the buffer.
     */
    public void render(PoseStack stack, VertexConsumer buffer, int light, int overlay, int color) {}
    public void visit(PoseStack stack, Visitor visitor) { visit(stack, visitor, ""); }
    private void visit(PoseStack stack, Visitor visitor, String path) {
        if (cubes.isEmpty() && children.isEmpty()) return;
        stack.pushPose();
        translateAndRotate(stack);
        for (int i = 0; i < cubes.size(); i++) visitor.visit(stack.last(), path, i, cubes.get(i));
        children.forEach((name, child) -> child.visit(stack, visitor, path + "/" + name));
        stack.popPose();
    }

    @FunctionalInterface
    public interface Visitor { void visit(PoseStack.Pose pose, String path, int index, Cube cube); }

    public static class Cube {
        public final Polygon[] polygons;
        public final float minX, minY, minZ, maxX, maxY, maxZ;

        public Cube(Polygon[] polygons, float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.polygons = polygons; this.minX = minX; this.minY = minY; this.minZ = minZ; this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
        }
    }

    public static class Polygon {
        public final Vertex[] vertices;
        public final Vector3f normal;

        public Polygon(Vertex[] vertices, Vector3f normal) { this.vertices = vertices; this.normal = normal; }
    }

    public static class Vertex {
        public final Vector3f pos;
        public final float u, v;

        public Vertex(float x, float y, float z, float u, float v) { this.pos = new Vector3f(x, y, z); this.u = u; this.v = v; }
    }
}
