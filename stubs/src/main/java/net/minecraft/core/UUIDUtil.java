// Stand-in for the host class net.minecraft.core.UUIDUtil: UUID codecs.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.UUID;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    /**
     * Stored as a string here; Minecraft's codec writes four ints.
     */
    public static final Codec<UUID> CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of((b, id) -> b.writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits()), b -> new UUID(b.readLong(), b.readLong()));
}
