// Stand-in for the host class net.minecraft.network.FriendlyByteBuf: a view of a netty ByteBuf (shares its
// content, own read/write indexes) with Minecraft's helpers. Encode and decode through this object.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) { super(source); }
    public int readVarInt() { return VarInt.read(this); }
    public FriendlyByteBuf writeVarInt(int value) { VarInt.write(this, value); return this; }
    public long readVarLong() { return VarLong.read(this); }
    public FriendlyByteBuf writeVarLong(long value) { VarLong.write(this, value); return this; }
    public String readUtf() { return Utf8String.read(this, 32767); }
    public String readUtf(int maxLength) { return Utf8String.read(this, maxLength); }
    public FriendlyByteBuf writeUtf(String value) { Utf8String.write(this, value, 32767); return this; }
    public FriendlyByteBuf writeUtf(String value, int maxLength) { Utf8String.write(this, value, maxLength); return this; }
    public UUID readUUID() { return new UUID(readLong(), readLong()); }
    public FriendlyByteBuf writeUUID(UUID id) { writeLong(id.getMostSignificantBits()); writeLong(id.getLeastSignificantBits()); return this; }
    public BlockPos readBlockPos() { return BlockPos.STREAM_CODEC.decode(this); }
    public FriendlyByteBuf writeBlockPos(BlockPos pos) { BlockPos.STREAM_CODEC.encode(this, pos); return this; }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }
    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
    public <T> ResourceKey<T> readResourceKey(ResourceKey<? extends Registry<T>> registry) { return ResourceKey.create(registry, readResourceLocation()); }
    public void writeResourceKey(ResourceKey<?> key) { writeResourceLocation(key.location()); }
    /**
     * Unlike Minecraft, this never returns null for an end-tag payload and has no 2 MiB cap, and
     * writeNbt below does not accept null.
     */
    public CompoundTag readNbt() { return ByteBufCodecs.COMPOUND_TAG.decode(this); }
    public FriendlyByteBuf writeNbt(CompoundTag tag) { ByteBufCodecs.COMPOUND_TAG.encode(this, tag); return this; }
}
