// Stand-in for the host class net.minecraft.client.player.LocalPlayer (not served by any registry): the client's own player with its input and connection.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection = new ClientPacketListener();
    public Input input = new Input();
    public float xBob, yBob, xBobO, yBobO;

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }
    public boolean isHandsBusy() { return false; }
    public void hurtTo(float health) {
        if (health < getHealth()) hurtTime = hurtDuration = 10;
        setHealth(health);
    }
}
