// Stand-in for the host class net.minecraft.nbt.IntTag: a int NBT value.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private IntTag(int value) { super(value); }
    public static IntTag valueOf(int value) { return new IntTag(value); }
    @Override public byte getId() { return TAG_INT; }
    @Override public String toString() { return value.toString(); }
}
