// Stand-in for NeoForge net.neoforged.neoforge.client.event.RegisterRenderBuffersEvent: records extra render buffers.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.neoforged.bus.api.Event;

public class RegisterRenderBuffersEvent extends Event {
    public final List<RenderType> renderTypes = new ArrayList<>();
    /**
     * Only recorded; no buffer is made for it.
     */
    public void registerRenderBuffer(RenderType renderType) { renderTypes.add(renderType); }
}
