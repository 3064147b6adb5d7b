// Stand-in for the host class dev.engine_room.flywheel.api.visualization.VisualEmbedding (not served by any registry).
package dev.engine_room.flywheel.api.visualization;

import org.joml.Matrix3fc;
import org.joml.Matrix4fc;

public interface VisualEmbedding {
    void transforms(Matrix4fc pose, Matrix3fc normal);
}
