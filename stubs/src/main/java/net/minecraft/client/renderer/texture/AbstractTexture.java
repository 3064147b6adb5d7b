// Stand-in for the host class net.minecraft.client.renderer.texture.AbstractTexture (not served by any registry): a texture.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    /**
     * Frees nothing here, unlike the game, which releases the GPU texture.
     */
    @Override public void close() {}
}
