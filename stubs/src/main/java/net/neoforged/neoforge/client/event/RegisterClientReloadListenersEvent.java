// Stand-in for NeoForge net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent: records client resource reload listeners.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    public final List<PreparableReloadListener> listeners = new ArrayList<>();
    /**
     * Only recorded; nothing reloads it here.
     */
    public void registerReloadListener(PreparableReloadListener listener) { listeners.add(listener); }
}
