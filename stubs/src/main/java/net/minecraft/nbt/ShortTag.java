// Stand-in for the host class net.minecraft.nbt.ShortTag: a short NBT value.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private ShortTag(short value) { super(value); }
    public static ShortTag valueOf(short value) { return new ShortTag(value); }
    @Override public byte getId() { return TAG_SHORT; }
    @Override public String toString() { return value + "s"; }
}
