// Stand-in for NeoForge net.neoforged.neoforge.client.settings.KeyConflictContext: the standard key conflict contexts.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL, GUI, IN_GAME;
    public boolean isActive() { return true; }
}
