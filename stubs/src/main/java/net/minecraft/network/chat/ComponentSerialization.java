// Stand-in for the host class net.minecraft.network.chat.ComponentSerialization: components over the wire
// (contents, translation arguments, style and siblings).
package net.minecraft.network.chat;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;

public class ComponentSerialization {
    /**
     * A binary layout of its own rather than Minecraft's NBT form of the component codec, so data
     * only round-trips through this same class.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private static void write(ByteBuf b, Component c) {
        // Any contents other than translatable come back as literal text.
        boolean tr = c.getContents() instanceof TranslatableContents;
        b.writeBoolean(tr); Utf8String.write(b, c.getContents().text(), 262144);
        if (tr) {
            Object[] args = ((TranslatableContents) c.getContents()).getArgs();
            VarInt.write(b, args.length);
            for (Object a : args) writeArg(b, a);
        }
        Style s = c.getStyle();
        b.writeInt(s.color() == null ? -1 : s.color().getValue());
        for (Boolean f : new Boolean[] {s.bold(), s.italic(), s.underlined(), s.strikethrough(), s.obfuscated()}) b.writeByte(f == null ? 2 : f ? 1 : 0);
        b.writeBoolean(s.clickEvent() != null);
        if (s.clickEvent() != null) { VarInt.write(b, s.clickEvent().action().ordinal()); Utf8String.write(b, s.clickEvent().value(), 262144); }
        VarInt.write(b, c.getSiblings().size());
        c.getSiblings().forEach(x -> write(b, x));
    }

    private static void writeArg(ByteBuf b, Object a) {
        int kind = a instanceof Component ? 0 : a instanceof Integer ? 2 : a instanceof Long ? 3 : a instanceof Float ? 4 : a instanceof Double ? 5 : a instanceof Boolean ? 6 : 1;
        b.writeByte(kind);
        switch (kind) {
            case 0 -> write(b, (Component) a);
            case 2 -> b.writeInt((Integer) a);
            case 3 -> b.writeLong((Long) a);
            case 4 -> b.writeFloat((Float) a);
            case 5 -> b.writeDouble((Double) a);
            case 6 -> b.writeBoolean((Boolean) a);
            default -> Utf8String.write(b, String.valueOf(a), 262144);
        }
    }

    private static Object readArg(ByteBuf b) {
        return switch (b.readByte()) {
            case 0 -> read(b);
            case 2 -> b.readInt();
            case 3 -> b.readLong();
            case 4 -> b.readFloat();
            case 5 -> b.readDouble();
            case 6 -> b.readBoolean();
            default -> Utf8String.read(b, 262144);
        };
    }

    private static Component read(ByteBuf b) {
        boolean tr = b.readBoolean(); String text = Utf8String.read(b, 262144);
        MutableComponent c;
        if (tr) {
            Object[] args = new Object[VarInt.read(b)];
            for (int i = 0; i < args.length; i++) args[i] = readArg(b);
            c = Component.translatable(text, args);
        } else c = Component.literal(text);
        int color = b.readInt();
        Boolean[] f = new Boolean[5];
        for (int i = 0; i < 5; i++) { byte v = b.readByte(); f[i] = v == 2 ? null : v == 1; }
        ClickEvent click = b.readBoolean() ? new ClickEvent(ClickEvent.Action.values()[VarInt.read(b)], Utf8String.read(b, 262144)) : null;
        c.setStyle(new Style(color < 0 ? null : TextColor.fromRgb(color), f[0], f[1], f[2], f[3], f[4], click));
        for (int i = VarInt.read(b); i > 0; i--) c.append(read(b));
        return c;
    }
}
