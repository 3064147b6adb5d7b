// Stand-in for the host class net.createmod.ponder.api.registration.PonderPlugin (not served by any registry).
package net.createmod.ponder.api.registration;

import net.minecraft.resources.ResourceLocation;

public interface PonderPlugin {
    String getModId();
    default void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {}
}
