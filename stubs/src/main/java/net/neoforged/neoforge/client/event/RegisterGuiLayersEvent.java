// Stand-in for NeoForge net.neoforged.neoforge.client.event.RegisterGuiLayersEvent: records the HUD layers, bottom to top.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    public final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();

    public void registerBelowAll(ResourceLocation id, LayeredDraw.Layer layer) {
        Map<ResourceLocation, LayeredDraw.Layer> above = new LinkedHashMap<>(layers);
        layers.clear(); layers.put(id, layer); layers.putAll(above);
    }
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) { layers.put(id, layer); }
}
