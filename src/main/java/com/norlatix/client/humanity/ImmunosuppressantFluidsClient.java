/*
 * Two listeners on the mod event bus give every liquid in ImmunosuppressantFluids.ALL its look:
 * one registers a client fluid extension per liquid, the other a bucket color handler, so a liquid
 * added to that list gets both.
 */
package com.norlatix.client.humanity;

import com.norlatix.humanity.ImmunosuppressantFluids;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

// Client-side visuals for the immunosuppressant fluids: the vanilla water textures
// tinted per liquid, and matching tints for their buckets.
public final class ImmunosuppressantFluidsClient {
    /**
     * These resolve in the default namespace, so every liquid reuses the game's own water sprites.
     */
    private static final ResourceLocation STILL = ResourceLocation.withDefaultNamespace("block/water_still");
    private static final ResourceLocation FLOW = ResourceLocation.withDefaultNamespace("block/water_flow");
    private static final ResourceLocation OVERLAY = ResourceLocation.withDefaultNamespace("block/water_overlay");

    /**
     * Call this before the registration events fire, or neither listener will run.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener((RegisterClientExtensionsEvent event) -> {
            for (var liquid : ImmunosuppressantFluids.ALL) {
                // Each anonymous extension captures its own loop liquid, so the tint differs per
                // liquid even though the textures are shared.
                event.registerFluidType(new IClientFluidTypeExtensions() {
                    @Override
                    public ResourceLocation getStillTexture() {
                        return STILL;
                    }

                    @Override
                    public ResourceLocation getFlowingTexture() {
                        return FLOW;
                    }

                    @Override
                    public ResourceLocation getOverlayTexture() {
                        return OVERLAY;
                    }

                    @Override
                    public int getTintColor() {
                        return liquid.color;
                    }
                }, liquid.type.get());
            }
        });
        modBus.addListener((RegisterColorHandlersEvent.Item event) -> {
            for (var liquid : ImmunosuppressantFluids.ALL) {
                // This handler tints the bucket's fluid layer with the contained fluid's client
                // tint, so buckets match getTintColor.
                event.register(new net.neoforged.neoforge.client.model.DynamicFluidContainerModel.Colors(), liquid.bucket.get());
            }
        });
    }
}
