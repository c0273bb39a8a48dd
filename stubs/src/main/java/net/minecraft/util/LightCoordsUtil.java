// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public final class LightCoordsUtil {
    private LightCoordsUtil() {
    }

    /** Block light in bits 4..7, sky light in bits 20..23; the stand-in has no light engine, so both are full. */
    public static int getLightCoords(BlockGetter level, BlockPos pos) {
        return 15 << 4 | 15 << 20;
    }
}
