// Stand-in for the host class net.minecraft.client.renderer.entity.EntityRenderDispatcher (not served by any registry): the player renderers by skin; drawing does nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class EntityRenderDispatcher {
    private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skins = new EnumMap<>(PlayerSkin.Model.class);
    private final EntityRenderer<Entity> fallback = new NoopRenderer<>(new EntityRendererProvider.Context());

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        if (skins.isEmpty()) for (PlayerSkin.Model m : PlayerSkin.Model.values()) skins.put(m, new PlayerRenderer(new EntityRendererProvider.Context(), m == PlayerSkin.Model.SLIM));
        return skins;
    }
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return entity instanceof AbstractClientPlayer p ? (EntityRenderer<? super T>) getSkinMap().get(p.getSkin().model()) : fallback;
    }
    public ItemInHandRenderer getItemInHandRenderer() { return Minecraft.getInstance().gameRenderer.itemInHandRenderer; }
    /**
     * Empty here; the game's dispatcher draws the entity, its shadow and fire through the entity's
     * renderer.
     */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {}
    /**
     * Always full brightness here; the game reads block and sky light at the entity.
     */
    public int getPackedLightCoords(Entity entity, float partialTick) { return LightTexture.FULL_BRIGHT; }
    public void setRenderShadow(boolean shadow) {}
}
