// Stand-in for the host class yesman.epicfight.api.client.event.types.render.ValidatePlayerModelEvent (not served by any registry).
package yesman.epicfight.api.client.event.types.render;

import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;

public class ValidatePlayerModelEvent {
    private final LocalPlayerPatch playerPatch;
    private boolean shouldRender = true;

    public ValidatePlayerModelEvent(LocalPlayerPatch playerPatch) { this.playerPatch = playerPatch; }
    public LocalPlayerPatch getPlayerPatch() { return playerPatch; }
    public boolean getShouldRender() { return shouldRender; }
    public void setShouldRender(boolean shouldRender) { this.shouldRender = shouldRender; }
}
