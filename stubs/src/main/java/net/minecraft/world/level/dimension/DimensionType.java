// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class DimensionType {
    private DimensionType() {
    }

    /** The overworld keeps its data in the world folder, every other level under dimensions/. */
    public static Path getStorageFolder(ResourceKey<Level> dimension, Path root) {
        // The game keeps the nether in DIM-1 and the end in DIM1.
        if (dimension == Level.OVERWORLD) return root;
        return root.resolve("dimensions").resolve(dimension.identifier().getNamespace()).resolve(dimension.identifier().getPath());
    }
}
