// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final Vec3i step;

    Direction(int x, int y, int z) {
        step = new Vec3i(x, y, z);
    }

    public int getStepX() {
        return step.getX();
    }

    public int getStepY() {
        return step.getY();
    }

    public int getStepZ() {
        return step.getZ();
    }

    public Vec3i getStep() {
        return step;
    }

    public Vec3 getUnitVec3() {
        return Vec3.atLowerCornerOf(step);
    }

    /** The side whose direction is closest to the given vector. */
    public static Direction getApproximateNearest(Vec3 vector) {
        Direction best = NORTH;
        // A zero vector gives DOWN here, since 0 beats negative infinity; the game starts just
        // above zero and gives NORTH.
        double closest = Double.NEGATIVE_INFINITY;
        for (Direction side : values()) {
            double dot = vector.dot(side.getUnitVec3());
            if (dot > closest) {
                closest = dot;
                best = side;
            }
        }
        return best;
    }
}
