// Stand-in for the host class net.minecraft.client.renderer.LightTexture (not served by any registry): packed light values.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;

    /**
     * Binds nothing here, unlike the game, which turns on the lightmap texture.
     */
    public void turnOnLightLayer() {}
}
