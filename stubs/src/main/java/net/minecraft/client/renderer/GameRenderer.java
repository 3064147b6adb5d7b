// Stand-in for the host class net.minecraft.client.renderer.GameRenderer (not served by any registry): holds the camera, hand renderer and light texture; renders nothing.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;

public class GameRenderer {
    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    public PostChain blurEffect;
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();

    public static ShaderInstance getPositionColorShader() { return null; }
    public static ShaderInstance getPositionTexColorShader() { return null; }
    public Camera getMainCamera() { return mainCamera; }
    public LightTexture lightTexture() { return lightTexture; }
    public float getDepthFar() { return 1024.0F; }
    public void checkEntityPostEffect(Entity entity) {}
}
