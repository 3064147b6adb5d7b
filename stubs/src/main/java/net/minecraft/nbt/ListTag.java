// Stand-in for the host class net.minecraft.nbt.ListTag: a list of NBT values of one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    @Override public byte getId() { return TAG_LIST; }
    public int getElementType() { return list.isEmpty() ? TAG_END : type; }
    @Override public int size() { return list.size(); }
    @Override public Tag get(int i) { return list.get(i); }
    @Override public Tag set(int i, Tag t) { type = t.getId(); return list.set(i, t); }
    /**
     * Accepts any type, overwriting the list's; Minecraft throws on a mismatched type.
     */
    @Override public void add(int i, Tag t) { type = t.getId(); list.add(i, t); }
    @Override public Tag remove(int i) { return list.remove(i); }
    public CompoundTag getCompound(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getList(int i) { return i >= 0 && i < size() && get(i) instanceof ListTag l ? l : new ListTag(); }
    public String getString(int i) { return i >= 0 && i < size() ? (get(i) instanceof StringTag s ? s.value() : get(i).toString()) : ""; }
    /**
     * Converts any numeric tag; Minecraft's getters here read only their exact tag type, else 0.
     */
    public int getInt(int i) { return i >= 0 && i < size() && get(i) instanceof NumericTag n ? n.getAsInt() : 0; }
    public double getDouble(int i) { return i >= 0 && i < size() && get(i) instanceof NumericTag n ? n.getAsDouble() : 0; }
    public float getFloat(int i) { return i >= 0 && i < size() && get(i) instanceof NumericTag n ? n.getAsFloat() : 0; }
    @Override public ListTag copy() { ListTag l = new ListTag(); forEach(t -> l.add(t.copy())); return l; }
    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(getElementType()); out.writeInt(size());
        for (Tag t : list) t.write(out);
    }
    @Override public String toString() { return list.toString(); }
}
