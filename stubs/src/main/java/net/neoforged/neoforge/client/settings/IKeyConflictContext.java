// Stand-in for NeoForge net.neoforged.neoforge.client.settings.IKeyConflictContext: when a key mapping is active.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();
}
