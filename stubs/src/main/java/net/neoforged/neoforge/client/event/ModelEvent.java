// Stand-in for NeoForge net.neoforged.neoforge.client.event.ModelEvent: records extra models to load.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;

public abstract class ModelEvent extends Event {
    public static class RegisterAdditional extends ModelEvent {
        public final Set<ModelResourceLocation> models = new LinkedHashSet<>();
        /**
         * Only recorded here; nothing is loaded.
         */
        public void register(ModelResourceLocation model) { models.add(model); }
    }
}
