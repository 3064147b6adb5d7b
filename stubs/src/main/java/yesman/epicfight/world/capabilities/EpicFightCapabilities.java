// Stand-in for the host class yesman.epicfight.world.capabilities.EpicFightCapabilities (not served by any registry).
package yesman.epicfight.world.capabilities;

import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;

public class EpicFightCapabilities {
    public static LocalPlayerPatch cachedLocalPlayerPatch;

    public static LocalPlayerPatch getCachedLocalPlayerPatch() { return cachedLocalPlayerPatch; }
}
