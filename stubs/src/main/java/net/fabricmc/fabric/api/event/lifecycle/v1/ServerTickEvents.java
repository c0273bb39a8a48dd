// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;

public final class ServerTickEvents {
    public static final Event<EndLevelTick> END_LEVEL_TICK = new Event<>(listeners -> level -> listeners.forEach(l -> l.onEndTick(level)));

    private ServerTickEvents() {
    }

    public interface EndLevelTick {
        void onEndTick(ServerLevel level);
    }
}
