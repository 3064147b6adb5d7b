// Stand-in for the host class net.minecraft.server.packs.resources.PreparableReloadListener: a resource reload listener.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
}
