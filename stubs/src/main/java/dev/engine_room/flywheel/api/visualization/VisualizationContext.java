// Stand-in for the host class dev.engine_room.flywheel.api.visualization.VisualizationContext (not served by any registry).
package dev.engine_room.flywheel.api.visualization;

public interface VisualizationContext {
}
