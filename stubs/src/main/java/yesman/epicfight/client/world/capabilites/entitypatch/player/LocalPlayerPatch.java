// Stand-in for the host class yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch (not served by any registry).
package yesman.epicfight.client.world.capabilites.entitypatch.player;

import net.minecraft.world.entity.player.Player;

public class LocalPlayerPatch {
    private final Player original;
    public boolean epicFightMode;

    public LocalPlayerPatch(Player original) { this.original = original; }
    public Player getOriginal() { return original; }
    public boolean isEpicFightMode() { return epicFightMode; }
}
