// Stand-in for the host class net.minecraft.client.renderer.EffectInstance (not served by any registry): a post-effect program; its uniforms do nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;

public class EffectInstance {
    public Uniform safeGetUniform(String name) { return new Uniform(); }
}
