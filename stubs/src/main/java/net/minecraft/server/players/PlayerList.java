// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.server.players;

public class PlayerList {
    private int viewDistance;

    public PlayerList(int viewDistance) {
        this.viewDistance = viewDistance;
    }

    public int getViewDistance() {
        return viewDistance;
    }

    public void setViewDistance(int viewDistance) {
        // Only stores the value; the game also tells clients.
        this.viewDistance = viewDistance;
    }
}
