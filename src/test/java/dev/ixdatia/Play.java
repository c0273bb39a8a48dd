/*
 * Shared setup for the spray tests: starts the mod, builds a world in a fresh temporary directory,
 * and gives the wall's aim point and a block mark's world position.
 */
package dev.ixdatia;

import java.nio.file.Files;

import net.minecraft.world.phys.Vec3;

/** What a player does in the tests' world, on the stand-in host with the mod started. */
final class Play {
    static final Vec3 WALL = new Vec3(0.5, 65.5, Example.WALL_Z);

    private Play() {
    }

    static Example.World world() throws Exception {
        Example.startMod();
        return Example.World.create(Files.createTempDirectory("spray-test"));
    }

    /** Where a block mark sits in the world. */
    static Vec3 at(PaintMark mark) {
        return Vec3.atLowerCornerOf(mark.block()).add(mark.point());
    }
}
