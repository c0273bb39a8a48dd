// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class ServerEntityLevelChangeEvents {
    public static final Event<AfterEntityChange> AFTER_ENTITY_CHANGE_LEVEL = new Event<>(listeners -> (original, entity, origin, destination) -> listeners.forEach(l -> l.afterChangeLevel(original, entity, origin, destination)));
    public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_LEVEL = new Event<>(listeners -> (player, origin, destination) -> listeners.forEach(l -> l.afterChangeLevel(player, origin, destination)));

    private ServerEntityLevelChangeEvents() {
    }

    public interface AfterEntityChange {
        void afterChangeLevel(Entity original, Entity entity, ServerLevel origin, ServerLevel destination);
    }

    public interface AfterPlayerChange {
        void afterChangeLevel(ServerPlayer player, ServerLevel origin, ServerLevel destination);
    }
}
