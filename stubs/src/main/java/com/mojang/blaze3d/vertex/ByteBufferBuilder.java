// Stand-in for the host class com.mojang.blaze3d.vertex.ByteBufferBuilder (not served by any registry): vertex storage; holds nothing.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    public ByteBufferBuilder(int capacity) {}
    @Override public void close() {}
}
