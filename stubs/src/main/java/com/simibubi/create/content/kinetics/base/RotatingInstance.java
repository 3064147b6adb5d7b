// Stand-in for the host class com.simibubi.create.content.kinetics.base.RotatingInstance (not served by any registry).
package com.simibubi.create.content.kinetics.base;

public class RotatingInstance {
    public float rotationalSpeed, rotationOffset;

    public RotatingInstance setRotationalSpeed(float speed) { rotationalSpeed = speed; return this; }
    public RotatingInstance setRotationOffset(float offset) { rotationOffset = offset; return this; }
    /**
     * Empty here, unlike Flywheel, where setChanged marks the instance for re-upload.
     */
    public void setChanged() {}
}
