// Stand-in for the host class net.createmod.ponder.api.scene.SceneBuilder (not served by any registry).
package net.createmod.ponder.api.scene;

public interface SceneBuilder {
}
