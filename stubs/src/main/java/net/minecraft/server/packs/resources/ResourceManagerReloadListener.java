// Stand-in for the host interface net.minecraft.server.packs.resources.ResourceManagerReloadListener: told when
// resources (re)load.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);
}
