// Stand-in for the host interface net.minecraft.server.packs.resources.ResourceProvider: looks resources up by id.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> getResource(ResourceLocation id);
    default Resource getResourceOrThrow(ResourceLocation id) throws FileNotFoundException { return getResource(id).orElseThrow(() -> new FileNotFoundException(id.toString())); }
    static ResourceProvider fromMap(Map<ResourceLocation, Resource> resources) { return id -> Optional.ofNullable(resources.get(id)); }
}
