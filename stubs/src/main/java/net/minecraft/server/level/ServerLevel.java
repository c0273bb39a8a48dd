// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<SentParticles> particles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(new Data(dimension), false);
        this.server = server;
        Path folder = DimensionType.getStorageFolder(dimension, server.getWorldPath(LevelResource.ROOT));
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** The world data, for the client levels that show this level. */
    public Data data() {
        return data;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : data.entities) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    public void addFreshEntity(Entity entity) {
        entity.setLevel(this);
        data.entities.add(entity);
    }

    /** Takes the entity out of this level and tells the unload listeners. */
    public void removeEntity(Entity entity) {
        if (data.entities.remove(entity)) ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    /** One game tick: time advances, entities tick, then the end-of-tick listeners run. */
    public void tick() {
        // Unlike the game, nothing else happens in a tick here: no chunks, weather or block
        // updates, only the time, the entities and the end-tick event.
        data.time++;
        for (Entity entity : List.copyOf(data.entities)) entity.tick();
        ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(this);
    }

    @Override
    protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
        updatePOIOnBlockStateChange(pos, oldState, newState);
    }

    /** Points of interest would be updated here; the stand-in keeps none. */
    public void updatePOIOnBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // The send is recorded instead of being sent to players; the game's version returns how
        // many players it reached, while this one always returns 1.
        particles.add(new SentParticles(options, new Vec3(x, y, z), count, new Vec3(dx, dy, dz), speed));
        return 1;
    }

    /** Every particle send so far, oldest first. */
    public List<SentParticles> sentParticles() {
        return particles;
    }

    public record SentParticles(ParticleOptions options, Vec3 position, int count, Vec3 offset, double speed) {
    }
}
