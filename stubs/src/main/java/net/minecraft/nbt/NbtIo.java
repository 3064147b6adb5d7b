// Stand-in for the host class net.minecraft.nbt.NbtIo: binary NBT reading and writing.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NbtIo {
    /**
     * Only the payload is written and read here; Minecraft's NbtIo first puts the type byte and an
     * empty name, and reads them back.
     */
    public static void write(CompoundTag tag, DataOutput out) throws IOException { tag.write(out); }
    public static CompoundTag read(DataInput in) throws IOException { return (CompoundTag) readTag(Tag.TAG_COMPOUND, in); }

    static Tag readTag(int id, DataInput in) throws IOException {
        switch (id) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new IntArrayTag(a); }
            case Tag.TAG_LONG_ARRAY: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new LongArrayTag(a); }
            case Tag.TAG_LIST: { ListTag l = new ListTag(); int type = in.readByte(), n = in.readInt(); for (int i = 0; i < n; i++) l.add(readTag(type, in)); return l; }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (int type = in.readByte(); type != Tag.TAG_END; type = in.readByte()) { String k = in.readUTF(); c.put(k, readTag(type, in)); }
                return c;
            }
            // Byte arrays fail here, though Minecraft reads them, and nesting depth is not
            // limited.
            default: throw new IOException("Unknown NBT tag type " + id);
        }
    }
}
