// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {
    public static final Event<ClientStarted> CLIENT_STARTED = new Event<>(listeners -> client -> listeners.forEach(l -> l.onClientStarted(client)));
    public static final Event<ClientStopping> CLIENT_STOPPING = new Event<>(listeners -> client -> listeners.forEach(l -> l.onClientStopping(client)));

    private ClientLifecycleEvents() {
    }

    public interface ClientStarted {
        void onClientStarted(Minecraft client);
    }

    public interface ClientStopping {
        void onClientStopping(Minecraft client);
    }
}
