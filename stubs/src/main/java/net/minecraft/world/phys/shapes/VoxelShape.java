// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A block's shape as boxes in block-local coordinates. */
public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = boxes;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public void forAllBoxes(BoxConsumer consumer) {
        for (AABB b : boxes) consumer.consume(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }

    /** The nearest point where the segment enters a box of this shape placed at pos, or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        BlockHitResult best = null;
        double nearest = Double.POSITIVE_INFINITY;
        for (AABB local : boxes) {
            AABB box = local.move(pos.getX(), pos.getY(), pos.getZ());
            Vec3 point = box.clip(from, to).orElse(null);
            if (point == null || from.distanceToSqr(point) >= nearest) continue;
            nearest = from.distanceToSqr(point);
            // Unlike the game, a segment starting inside the shape never gives an inside hit,
            // because the last argument is always false.
            best = new BlockHitResult(point, face(box, point, to.subtract(from)), pos, false);
        }
        return best;
    }

    private static Direction face(AABB box, Vec3 point, Vec3 ray) {
        Direction best = Direction.UP;
        double closest = Double.POSITIVE_INFINITY;
        double[] gaps = {point.y - box.minY, box.maxY - point.y, point.z - box.minZ, box.maxZ - point.z, point.x - box.minX, box.maxX - point.x};
        for (Direction side : Direction.values()) {
            double gap = Math.abs(gaps[side.ordinal()]);
            // Only a face the ray moves against can be entered.
            if (gap < closest && side.getUnitVec3().dot(ray) < 0.0) {
                closest = gap;
                best = side;
            }
        }
        return best;
    }

    public interface BoxConsumer {
        void consume(double x0, double y0, double z0, double x1, double y1, double z1);
    }
}
