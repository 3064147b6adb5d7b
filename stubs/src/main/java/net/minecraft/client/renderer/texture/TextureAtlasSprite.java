// Stand-in for the host class net.minecraft.client.renderer.texture.TextureAtlasSprite (not served by any registry): a sprite's UV range (the whole sheet).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    public float getU0() { return 0; }
    public float getU1() { return 1; }
    public float getV0() { return 0; }
    public float getV1() { return 1; }
    public float getU(float u) { return u; }
    public float getV(float v) { return v; }
}
