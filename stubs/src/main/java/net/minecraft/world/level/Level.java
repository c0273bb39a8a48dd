// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One dimension's blocks, loaded chunks, entities and time. A client level shows the same
 * world data as the server level it was made from.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    protected final Data data;
    private final boolean clientSide;
    /**
     * Seeded with a fixed 42, so every level rolls the same numbers, whereas the game seeds a
     * level's random source unpredictably.
     */
    private final RandomSource random = RandomSource.create(42L);

    protected Level(Data data, boolean clientSide) {
        this.data = data;
        this.clientSide = clientSide;
    }

    private static ResourceKey<Level> key(String name) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("dimension"), Identifier.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() {
        return data.dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return data.time;
    }

    public ChunkSource getChunkSource() {
        return data.chunks;
    }

    public boolean hasChunk(int x, int z) {
        return data.chunks.hasChunk(x, z);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return data.blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Places a block, loading its chunk; returns whether anything changed. */
    public boolean setBlock(BlockPos pos, BlockState state) {
        data.chunks.load(pos.getX() >> 4, pos.getZ() >> 4);
        BlockState old = data.blocks.put(pos.immutable(), state);
        if (old == null) old = Blocks.AIR.defaultBlockState();
        if (old == state) return false;
        onBlockStateChange(pos, old, state);
        return true;
    }

    protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : data.entities) {
            if (entity != except && entity.getBoundingBox().intersects(box) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    public Entity getEntity(UUID id) {
        for (Entity entity : data.entities) if (entity.getUUID().equals(id)) return entity;
        return null;
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(data.entities);
    }

    /** The player may change the block unless it lies in a protected area. */
    public boolean mayInteract(Player player, BlockPos pos) {
        Vec3 center = Vec3.atCenterOf(pos);
        for (AABB area : data.protectedAreas) if (area.contains(center)) return false;
        return true;
    }

    public void protect(AABB area) {
        data.protectedAreas.add(area);
    }

    /**
     * The except player and the source are ignored and no player hears anything; the sound is only
     * recorded, whereas the game sends it to nearby players other than except.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        data.sounds.add(new PlayedSound(sound, new Vec3(x, y, z), volume, pitch, data.time));
    }

    /** Every sound played so far, oldest first. */
    public List<PlayedSound> playedSounds() {
        return data.sounds;
    }

    public record PlayedSound(SoundEvent sound, Vec3 position, float volume, float pitch, long time) {
    }

    /** The world data a server level owns and its client levels show. */
    public static final class Data {
        final ResourceKey<Level> dimension;
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final ChunkSource chunks = new ChunkSource();
        final List<AABB> protectedAreas = new ArrayList<>();
        final List<PlayedSound> sounds = new ArrayList<>();
        public final List<Entity> entities = new ArrayList<>();
        public long time;

        public Data(ResourceKey<Level> dimension) {
            this.dimension = dimension;
        }
    }
}
