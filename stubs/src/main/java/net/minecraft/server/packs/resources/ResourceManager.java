// Stand-in for the host interface net.minecraft.server.packs.resources.ResourceManager: the loaded resource packs.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManager extends ResourceProvider {
}
