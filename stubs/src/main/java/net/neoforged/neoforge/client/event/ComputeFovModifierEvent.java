// Stand-in for NeoForge net.neoforged.neoforge.client.event.ComputeFovModifierEvent: the player's field-of-view modifier.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public class ComputeFovModifierEvent extends Event {
    private final Player player;
    private float newFovModifier;
    public ComputeFovModifierEvent(Player player, float fovModifier) { this.player = player; newFovModifier = fovModifier; }
    public Player getPlayer() { return player; }
    public float getNewFovModifier() { return newFovModifier; }
    public void setNewFovModifier(float modifier) { newFovModifier = modifier; }
}
