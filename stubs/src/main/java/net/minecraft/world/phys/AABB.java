// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x0, double y0, double z0, double x1, double y1, double z1) {
        minX = Math.min(x0, x1);
        minY = Math.min(y0, y1);
        minZ = Math.min(z0, z1);
        maxX = Math.max(x0, x1);
        maxY = Math.max(y0, y1);
        maxZ = Math.max(z0, z1);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public AABB inflate(double amount) {
        return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    public boolean contains(Vec3 p) {
        return p.x >= minX && p.x < maxX && p.y >= minY && p.y < maxY && p.z >= minZ && p.z < maxZ;
    }

    /** The point where the segment first enters the box, or empty when it misses or starts inside. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] entry = {0.0};
        double[] exit = {1.0};
        if (!slab(from.x, to.x - from.x, minX, maxX, entry, exit)
            || !slab(from.y, to.y - from.y, minY, maxY, entry, exit)
            || !slab(from.z, to.z - from.z, minZ, maxZ, entry, exit)
            || entry[0] <= 0.0) {
            return Optional.empty();
        }
        return Optional.of(from.lerp(to, entry[0]));
    }

    private static boolean slab(double start, double delta, double min, double max, double[] entry, double[] exit) {
        if (Math.abs(delta) < 1.0E-12) return start >= min && start <= max;
        double t0 = (min - start) / delta;
        double t1 = (max - start) / delta;
        entry[0] = Math.max(entry[0], Math.min(t0, t1));
        exit[0] = Math.min(exit[0], Math.max(t0, t1));
        return entry[0] <= exit[0];
    }
}
