// Stand-in for the host class net.minecraft.client.Minecraft (not served by any registry): the client singleton holding player, level, screen and options.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.util.Optional;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

/**
 * A bare singleton whose fields the host fills in, with fixed answers: not macOS, no loading
 * overlay, always the render thread and a focused window, and the camera entity is always the
 * player, while vanilla tracks a separate camera entity that can be a spectated one.
 */
public class Minecraft {
    public static final boolean ON_OSX = false;
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public Entity crosshairPickEntity;
    public HitResult hitResult;
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public boolean paused;
    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final Window window = new Window();
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final RenderTarget mainTarget = new RenderTarget(854, 480);
    private final RenderBuffers buffers = new RenderBuffers();
    private final SoundManager sounds = new SoundManager();
    private final TextureManager textures = new TextureManager();
    private final EntityRenderDispatcher entityRenderers = new EntityRenderDispatcher();
    private final EntityModelSet models = new EntityModelSet();
    private final BlockEntityRenderDispatcher blockEntityRenderers = new BlockEntityRenderDispatcher();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ModelManager modelManager = new ModelManager();
    // The client's resources: the assets on the class path (the game's and the mods' jars).
    public ResourceManager resourceManager = id -> Optional.ofNullable(Minecraft.class.getResource("/assets/" + id.getNamespace() + "/" + id.getPath())).map(url -> new Resource(url::openStream));

    public static Minecraft getInstance() { return INSTANCE; }
    /**
     * Only swaps and initialises the screen, while vanilla also opens the title or death screen in
     * place of null and grabs or releases the mouse.
     */
    public void setScreen(Screen next) {
        if (screen != null && screen != next) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
    public Entity getCameraEntity() { return player; }
    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }
    public DebugScreenOverlay getDebugOverlay() { return debugOverlay; }
    public Overlay getOverlay() { return null; }
    public Window getWindow() { return window; }
    public DeltaTracker getTimer() { return timer; }
    public RenderTarget getMainRenderTarget() { return mainTarget; }
    public RenderBuffers renderBuffers() { return buffers; }
    public SoundManager getSoundManager() { return sounds; }
    public TextureManager getTextureManager() { return textures; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderers; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderers; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public EntityModelSet getEntityModels() { return models; }
    public ModelManager getModelManager() { return modelManager; }
    public boolean isPaused() { return paused; }
    public boolean isSameThread() { return true; }
    public boolean isWindowActive() { return true; }
}
