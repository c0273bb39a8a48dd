/*
 * Tests the geometry behind drawing decals: the closest point of a polygon to a point, projecting
 * a square decal onto a face with clipping and UVs, and the fluid surfaces built for water blocks
 * in a world built by Example. The square and its normal and tangent are shared by the first two
 * tests.
 */
package dev.ixdatia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixdatia.Example;

import java.nio.file.Files;
import java.util.List;
import java.util.function.ToDoubleFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class PaintGeometryTest {
    /** The unit square at z = 0, wound counter-clockwise about +z. */
    private static final List<Vec3> SQUARE = List.of(new Vec3(0, 0, 0), new Vec3(1, 0, 0), new Vec3(1, 1, 0), new Vec3(0, 1, 0));
    private static final Vec3 NORMAL = new Vec3(0, 0, 1);
    private static final Vec3 TANGENT = new Vec3(0, 1, 0);
    /**
     * Accessors for the four values that assertRange reads from each projected vertex.
     */
    private static final ToDoubleFunction<PaintGeometry.ProjectedVertex> X = v -> v.point().x, Y = v -> v.point().y, U = PaintGeometry.ProjectedVertex::u, V = PaintGeometry.ProjectedVertex::v;

    @Test
    void closestPointIsTheProjectionInsideAndTheNearestEdgePointOutside() {
        // Inside the square, the result is the straight drop along the normal, whatever the height
        // above it.
        assertVec(new Vec3(0.25, 0.5, 0), PaintGeometry.closestPoint(SQUARE, NORMAL, new Vec3(0.25, 0.5, 3)));
        // Beyond the right edge, the result is clamped onto that edge.
        assertVec(new Vec3(1, 0.5, 0), PaintGeometry.closestPoint(SQUARE, NORMAL, new Vec3(2, 0.5, 1)));
        // Beyond a corner on both axes, the result is the corner itself.
        assertVec(new Vec3(1, 1, 0), PaintGeometry.closestPoint(SQUARE, NORMAL, new Vec3(2, 3, -1)));
    }

    @Test
    void projectionMapsTheDecalOntoTheFaceAndClipsItToTheFaceAndDepth() {
        // Inside the face, the decal is its whole square: u and v run 0..1 over 2 * radius.
        List<PaintGeometry.ProjectedVertex> whole = PaintGeometry.project(SQUARE, new Vec3(0.5, 0.5, 0), NORMAL, TANGENT, 0.25, 1, 0.1);
        // A radius of 0.25 around (0.5, 0.5) gives x and y from 0.25 to 0.75.
        for (ToDoubleFunction<PaintGeometry.ProjectedVertex> axis : List.of(X, Y)) assertRange(0.25, 0.75, whole, axis);
        for (ToDoubleFunction<PaintGeometry.ProjectedVertex> axis : List.of(U, V)) assertRange(0, 1, whole, axis);
        // Centred on a corner, only the quarter over the face is left, with its UVs.
        List<PaintGeometry.ProjectedVertex> corner = PaintGeometry.project(SQUARE, new Vec3(0, 0, 0), NORMAL, TANGENT, 0.25, 1, 0.1);
        for (ToDoubleFunction<PaintGeometry.ProjectedVertex> axis : List.of(X, Y)) assertRange(0, 0.25, corner, axis);
        // u runs along +y and v along -x.
        assertRange(0.5, 1, corner, U);
        // v = 0.5 - x / 0.5, so x = 0.25 gives 0 and x = 0 gives 0.5.
        assertRange(0, 0.5, corner, V);
        // A face farther than the depth, or a tangent along the normal, gives nothing.
        assertEquals(List.of(), PaintGeometry.project(SQUARE, new Vec3(0.5, 0.5, 0.2), NORMAL, TANGENT, 0.25, 1, 0.1));
        // A tangent along the normal leaves no axis in the face's plane, so nothing is projected.
        assertEquals(List.of(), PaintGeometry.project(SQUARE, new Vec3(0.5, 0.5, 0), NORMAL, NORMAL, 0.25, 1, 0.1));
    }

    @Test
    void fluidTopFollowsTheCornerHeightsAndSidesShowOnlyTowardOpenNeighbours() throws Exception {
        Example.startMod();
        Example.World world = Example.World.create(Files.createTempDirectory("paint-fluid"));
        BlockPos middle = new BlockPos(0, 63, -3);
        List<List<Vec3>> inside = PaintBlockSurfaces.fluid(world.client.level, middle, world.level.getFluidState(middle));
        // Two triangles of a flat top at the source's height, just inside the block.
        assertEquals(2, inside.size());
        // 8/9 is the source's surface height, and 0.001 is the inset that keeps the top just
        // inside the block.
        for (List<Vec3> triangle : inside) for (Vec3 corner : triangle) assertEquals(8 / 9.0 - 0.001, corner.y, 1e-6);

        BlockPos edge = new BlockPos(2, 63, -3);
        List<List<Vec3>> open = PaintBlockSurfaces.fluid(world.client.level, edge, world.level.getFluidState(edge));
        // The east side borders air: it gets a wall just inside the block, and its corners sink.
        assertEquals(3, open.size());
        // The east wall sits at x = 1 - 0.001, inset like the top.
        for (Vec3 corner : open.get(2)) assertEquals(1 - 0.001, corner.x, 1e-9);
        // In the second top triangle, the third corner lies lower than the first, so the top sinks
        // toward the open side.
        assertTrue(open.get(1).get(2).y < open.get(1).get(0).y);
    }

    private static void assertVec(Vec3 expected, Vec3 actual) {
        // Compared by distance, so one tolerance covers all three axes.
        assertEquals(0, expected.distanceTo(actual), 1e-9, () -> expected + " != " + actual);
    }

    /**
     * The exact minimum and maximum over the polygon; orElseThrow fails on an empty polygon.
     */
    private static void assertRange(double min, double max, List<PaintGeometry.ProjectedVertex> polygon, ToDoubleFunction<PaintGeometry.ProjectedVertex> axis) {
        assertEquals(min, polygon.stream().mapToDouble(axis).min().orElseThrow(), 1e-9);
        assertEquals(max, polygon.stream().mapToDouble(axis).max().orElseThrow(), 1e-9);
    }
}
