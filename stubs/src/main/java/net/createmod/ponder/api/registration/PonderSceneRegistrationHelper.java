// Stand-in for the host class net.createmod.ponder.api.registration.PonderSceneRegistrationHelper (not served by any registry).
package net.createmod.ponder.api.registration;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;

public interface PonderSceneRegistrationHelper<T> {
    @SuppressWarnings("unchecked") MultiSceneBuilder forComponents(T... components);

    interface MultiSceneBuilder {
        MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard);
    }

    @FunctionalInterface interface PonderStoryBoard {
        void program(SceneBuilder scene, SceneBuildingUtil util);
    }
}
