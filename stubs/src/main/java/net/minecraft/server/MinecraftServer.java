// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/** A world folder and its three levels, ticked and saved on request. */
public class MinecraftServer {
    private final Path worldFolder;
    private final PlayerList playerList;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    public MinecraftServer(Path worldFolder, int viewDistance) {
        this.worldFolder = worldFolder;
        this.playerList = new PlayerList(viewDistance);
        // Only the three built-in dimensions get a level; the game also creates levels for
        // dimensions that data packs add.
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return getLevel(Level.OVERWORLD);
    }

    public void tickServer() {
        for (ServerLevel level : levels.values()) level.tick();
    }

    /** Writes every level's changed saved data to the world folder. */
    public void saveAll() {
        for (ServerLevel level : levels.values()) level.getDataStorage().saveAll();
    }
}
