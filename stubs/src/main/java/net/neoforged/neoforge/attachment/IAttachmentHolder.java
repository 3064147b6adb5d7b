// Stand-in for NeoForge net.neoforged.neoforge.attachment.IAttachmentHolder: per-holder attachment values (created from the default on first read).
package net.neoforged.neoforge.attachment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public interface IAttachmentHolder {
    Map<IAttachmentHolder, Map<AttachmentType<?>, Object>> ATTACHMENTS = Collections.synchronizedMap(new WeakHashMap<>());

    private Map<AttachmentType<?>, Object> attachments() { return ATTACHMENTS.computeIfAbsent(this, h -> new HashMap<>()); }

    @SuppressWarnings("unchecked")
    default <T> T getData(AttachmentType<T> type) {
        Map<AttachmentType<?>, Object> map = attachments();
        if (!map.containsKey(type)) map.put(type, type.defaultValue.get());
        return (T) map.get(type);
    }
    default <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }
    @SuppressWarnings("unchecked")
    default <T> T setData(AttachmentType<T> type, T value) {
        // Synced data set on the client's own player reaches its local player, as the host's sync payload would.
        var local = Minecraft.getInstance().player;
        if (type.syncTo != null && this instanceof ServerPlayer p && local != null && local.getUUID().equals(p.getUUID()) && type.syncTo.test(this, p)) ((IAttachmentHolder) local).attachments().put(type, value);
        return (T) attachments().put(type, value);
    }
    default <T> T setData(Supplier<AttachmentType<T>> type, T value) { return setData(type.get(), value); }
    default boolean hasData(AttachmentType<?> type) { return attachments().containsKey(type); }
    default <T> boolean hasData(Supplier<AttachmentType<T>> type) { return hasData(type.get()); }

    // Host side of a player clone: copies every attachment (only the copyOnDeath ones when the player died).
    static void copyAttachments(IAttachmentHolder from, IAttachmentHolder to, boolean death) {
        from.attachments().forEach((type, value) -> { if (!death || type.copyOnDeath) to.attachments().put(type, value); });
    }
}
