// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

/** The game client: its level and player, and tasks queued for its thread. */
public class Minecraft {
    private static Minecraft instance;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    public ClientLevel level;
    public LocalPlayer player;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Runs the task on the client thread at its next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        while (!tasks.isEmpty()) tasks.poll().run();
    }
}
