// Stand-in for the host class net.minecraft.client.multiplayer.ClientPacketListener (not served by any registry): the client connection's player list.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new HashMap<>();

    public PlayerInfo getPlayerInfo(UUID id) { return players.get(id); }
    public void addPlayerInfo(PlayerInfo info) { players.put(info.getProfile().getId(), info); }
}
