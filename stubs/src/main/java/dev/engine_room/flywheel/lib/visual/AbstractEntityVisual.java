// Stand-in for the host class dev.engine_room.flywheel.lib.visual.AbstractEntityVisual (not served by any registry).
package dev.engine_room.flywheel.lib.visual;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.Entity;

public abstract class AbstractEntityVisual<T extends Entity> {
    protected final VisualizationContext visualizationContext;
    protected final T entity;

    public AbstractEntityVisual(VisualizationContext ctx, T entity, float partialTick) { visualizationContext = ctx; this.entity = entity; }
    /**
     * Always zero in this stub, unlike Flywheel, which takes the context's render origin.
     */
    public Vec3i renderOrigin() { return new Vec3i(0, 0, 0); }
}
