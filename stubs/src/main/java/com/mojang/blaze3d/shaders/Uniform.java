// Stand-in for the host class com.mojang.blaze3d.shaders.Uniform (not served by any registry): a shader uniform; setting it does nothing.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class Uniform {
    public void set(float x) {}
    public void set(float x, float y) {}
    public void set(float x, float y, float z) {}
    public void set(Matrix4f matrix) {}
    public void set(Matrix3f matrix) {}
}
