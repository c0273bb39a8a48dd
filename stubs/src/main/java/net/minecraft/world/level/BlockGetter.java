// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Visits each block the segment crosses, in order from its start, until the visitor returns
     * non-null; returns that, or what onMiss gives when no visit did.
     */
    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> visitor, Function<C, T> onMiss) {
        // Unlike the game, a zero-length segment still visits the start block instead of going
        // straight to onMiss, and the ends are not nudged inward.
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        Vec3 d = to.subtract(from);
        int stepX = (int) Math.signum(d.x), stepY = (int) Math.signum(d.y), stepZ = (int) Math.signum(d.z);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(d.x);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(d.y);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(d.z);
        double nextX = deltaX * (stepX > 0 ? 1.0 - (from.x - x) : from.x - x);
        double nextY = deltaY * (stepY > 0 ? 1.0 - (from.y - y) : from.y - y);
        double nextZ = deltaZ * (stepZ > 0 ? 1.0 - (from.z - z) : from.z - z);
        while (true) {
            T result = visitor.apply(context, new BlockPos(x, y, z));
            if (result != null) return result;
            if (nextX > 1.0 && nextY > 1.0 && nextZ > 1.0) return onMiss.apply(context);
            if (nextX < nextY && nextX < nextZ) {
                x += stepX;
                nextX += deltaX;
            } else if (nextY < nextZ) {
                y += stepY;
                nextY += deltaY;
            } else {
                z += stepZ;
                nextZ += deltaZ;
            }
        }
    }
}
