// Stand-in for the host class net.minecraft.nbt.LongTag: a long NBT value.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long value) { super(value); }
    public static LongTag valueOf(long value) { return new LongTag(value); }
    @Override public byte getId() { return TAG_LONG; }
    @Override public String toString() { return value + "L"; }
}
