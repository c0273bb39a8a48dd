// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** The client's view of a level; it shows the world data of the server level it mirrors. */
public class ClientLevel extends Level {
    public ClientLevel(ServerLevel source) {
        super(source.data(), true);
    }
}
