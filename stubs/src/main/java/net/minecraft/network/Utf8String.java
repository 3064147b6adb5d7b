// Stand-in for the host class net.minecraft.network.Utf8String: length-prefixed UTF-8 strings.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public class Utf8String {
    public static String read(ByteBuf buf, int maxLength) {
        int n = VarInt.read(buf);
        // Throws IllegalStateException where Minecraft throws DecoderException, and a negative
        // length is not checked here.
        if (n > maxLength * 3) throw new IllegalStateException("String of " + n + " bytes exceeds " + maxLength * 3);
        byte[] a = new byte[n]; buf.readBytes(a);
        String s = new String(a, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("String of " + s.length() + " characters exceeds " + maxLength);
        return s;
    }
    public static void write(ByteBuf buf, CharSequence value, int maxLength) {
        if (value.length() > maxLength) throw new IllegalStateException("String of " + value.length() + " characters exceeds " + maxLength);
        byte[] a = value.toString().getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, a.length); buf.writeBytes(a);
    }
}
