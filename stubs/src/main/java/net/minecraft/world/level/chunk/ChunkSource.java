// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.level.chunk;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

/** Which chunks of a level are loaded. */
public final class ChunkSource {
    private final Set<Long> loaded = new HashSet<>();

    public boolean hasChunk(int x, int z) {
        return loaded.contains(ChunkPos.pack(x, z));
    }

    public void load(int x, int z) {
        // Only marks the chunk; nothing is read or generated.
        loaded.add(ChunkPos.pack(x, z));
    }
}
