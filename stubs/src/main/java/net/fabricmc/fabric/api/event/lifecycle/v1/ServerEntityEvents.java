// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class ServerEntityEvents {
    public static final Event<Unload> ENTITY_UNLOAD = new Event<>(listeners -> (entity, level) -> listeners.forEach(l -> l.onUnload(entity, level)));

    private ServerEntityEvents() {
    }

    public interface Unload {
        void onUnload(Entity entity, ServerLevel level);
    }
}
