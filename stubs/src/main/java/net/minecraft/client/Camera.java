// Stand-in for the host class net.minecraft.client.Camera (not served by any registry): the view position and rotation, set up from an entity.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Follows the entity's eye only: setup ignores the level and the detached and mirrored flags,
 * while vanilla pulls a detached camera back behind the entity.
 */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();
    private Entity entity;

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.entity = entity;
        rotation.rotationYXZ((float) Math.toRadians(-entity.getViewYRot(partialTick)), (float) Math.toRadians(entity.getViewXRot(partialTick)), 0);
        Vec3 eye = entity.getEyePosition(partialTick);
        setPosition(eye.x, eye.y, eye.z);
    }
    protected void setPosition(double x, double y, double z) { position = new Vec3(x, y, z); }
    public Vec3 getPosition() { return position; }
    public Entity getEntity() { return entity; }
    public Quaternionf rotation() { return rotation; }
    public Vector3f getLookVector() { return rotation.transform(new Vector3f(0, 0, 1)); }
    public Vector3f getUpVector() { return rotation.transform(new Vector3f(0, 1, 0)); }
    public Vector3f getLeftVector() { return rotation.transform(new Vector3f(1, 0, 0)); }
}
