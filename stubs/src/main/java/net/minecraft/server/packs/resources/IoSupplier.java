// Stand-in for the host interface net.minecraft.server.packs.resources.IoSupplier: opens something that may fail.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
