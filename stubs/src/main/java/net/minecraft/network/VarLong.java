// Stand-in for the host class net.minecraft.network.VarLong: variable-length long encoding.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class VarLong {
    public static long read(ByteBuf buf) {
        long value = 0; int shift = 0; byte b;
        do {
            if (shift >= 70) throw new RuntimeException("VarLong too big");
            b = buf.readByte(); value |= (long) (b & 0x7F) << shift; shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }
    public static ByteBuf write(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) { buf.writeByte((int) (value & 0x7F) | 0x80); value >>>= 7; }
        return buf.writeByte((int) value);
    }
}
