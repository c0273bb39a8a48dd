// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** The player object of the client, in the client's level. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level) {
        setLevel(level);
    }
}
