// Stand-in for NeoForge net.neoforged.neoforge.attachment.AttachmentType: a data attachment's default, codec, death copy and sync.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.function.BiPredicate;
import java.util.function.Supplier;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;

public final class AttachmentType<T> {
    public final Supplier<T> defaultValue;
    public final Codec<T> codec;
    public final boolean copyOnDeath;
    public final BiPredicate<IAttachmentHolder, ServerPlayer> syncTo;
    public final StreamCodec<?, T> streamCodec;

    private AttachmentType(Builder<T> b) {
        defaultValue = b.defaultValue; codec = b.codec; copyOnDeath = b.copyOnDeath; syncTo = b.syncTo; streamCodec = b.streamCodec;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(defaultValue); }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private Codec<T> codec;
        private boolean copyOnDeath;
        private BiPredicate<IAttachmentHolder, ServerPlayer> syncTo;
        private StreamCodec<?, T> streamCodec;

        private Builder(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }
        public Builder<T> serialize(Codec<T> codec) { this.codec = codec; return this; }
        /**
         * Unlike NeoForge, which refuses copyOnDeath on a type that has no serializer, this
         * builder sets it without any codec.
         */
        public Builder<T> copyOnDeath() { copyOnDeath = true; return this; }
        public Builder<T> sync(BiPredicate<IAttachmentHolder, ServerPlayer> to, StreamCodec<?, T> codec) { syncTo = to; streamCodec = codec; return this; }
        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
