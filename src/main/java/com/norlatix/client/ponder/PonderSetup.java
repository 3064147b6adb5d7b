/*
 * Registers the ponder scenes under the norlatix mod id: the surgery_chair component gets one
 * storyboard, surgery/clinic, whose steps are built by SurgeryScenes.installation.
 */
package com.norlatix.client.ponder;

import net.minecraft.resources.ResourceLocation;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;

public final class PonderSetup implements PonderPlugin {
    @Override public String getModId() { return "norlatix"; }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        helper.forComponents(ResourceLocation.fromNamespaceAndPath("norlatix", "surgery_chair"))
                .addStoryBoard("surgery/clinic", SurgeryScenes::installation);
    }
}
