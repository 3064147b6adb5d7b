// Stand-in for the host class net.minecraft.client.renderer.PostPass (not served by any registry): one pass of a post chain.
package net.minecraft.client.renderer;

public class PostPass {
    private final EffectInstance effect = new EffectInstance();

    public EffectInstance getEffect() { return effect; }
}
