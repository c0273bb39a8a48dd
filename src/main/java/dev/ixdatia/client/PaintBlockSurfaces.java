/*
 * Builds polygon lists for the visible surfaces of a block or fluid at one position, each polygon
 * being a list of block-local Vec3 corners. The block method expects the side bitmask from
 * exposedSides and a baked model from model. From that it reads quads from every model part, or
 * six faces per box of the block's shape for non-model states with a block entity. The fluid
 * method works from the FluidState alone. It takes corner heights from SprayPhysics.fluidCorners
 * and emits a two-triangle top and quad sides only toward neighbours that neither hold the same
 * fluid nor render solid.
 */
package dev.ixdatia.client;

import dev.ixdatia.SprayPhysics;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

/**
 * Block-local surface polygons for block models and fluids.
 */
final class PaintBlockSurfaces {
  /**
   * Cached once because Direction.values() returns a fresh array on every call, and these loops
   * run per block.
   */
  private static final Direction[] DIRECTIONS = Direction.values();
  /**
   * Pulls fluid faces just inside the block: the top is lowered by this much, sides move inward by
   * it, and side bottoms stop at this height instead of 0.
   */
  private static final double FLUID_INSET = 0.001D;

  private PaintBlockSurfaces() {}

  static BlockStateModel model(BlockState state) {
    return Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state);
  }

  /**
   * Sets bit side.ordinal() for each face that Block.shouldRenderFace allows against its
   * neighbour; the result is 0 when every neighbour hides its face.
   */
  static int exposedSides(ClientLevel world, BlockPos pos, BlockState state) {
    int exposed = 0;
    for (Direction side : DIRECTIONS) {
      if (Block.shouldRenderFace(state, world.getBlockState(pos.relative(side)), side)) {
        exposed |= 1 << side.ordinal();
      }
    }
    return exposed;
  }

  static List<List<Vec3>> block(
      ClientLevel world, BlockPos pos, BlockState state, BlockStateModel model, int exposed) {
    List<List<Vec3>> surfaces = new ArrayList<>();
    // Only MODEL render shapes read baked quads; other shapes fall to the box branch when they
    // have a block entity, and anything else yields an empty list.
    if (state.getRenderShape() == RenderShape.MODEL) {
      // The per-position model offset is added to every vertex, so traced quads sit where the
      // shifted model is drawn.
      Vec3 offset = state.getOffset(pos);
      List<BlockStateModelPart> parts = new ArrayList<>();
      // Seeding with the position seed makes collectParts pick the same weighted parts for this
      // position on every call.
      model.collectParts(RandomSource.create(state.getSeed(pos)), parts);

      for (BlockStateModelPart part : parts) {
        // Null-direction quads are never culled, so they are always included; directional quads
        // are added only when their bit is set in exposed.
        addQuads(surfaces, part.getQuads(null), offset);
        for (Direction direction : DIRECTIONS) {
          if ((exposed & 1 << direction.ordinal()) != 0) {
            addQuads(surfaces, part.getQuads(direction), offset);
          }
        }
      }
    } else if (state.hasBlockEntity()) {
      // Each box of the shape becomes six quads via addBox, in the same block-local space as model
      // quads.
      state.getShape(world, pos)
          .forAllBoxes((x0, y0, z0, x1, y1, z1) -> addBox(surfaces, x0, y0, z0, x1, y1, z1));
    }

    return surfaces;
  }

  /**
   * Each baked quad becomes a four-vertex polygon in its stored vertex order, with float positions
   * widened and shifted by the offset.
   */
  private static void addQuads(List<List<Vec3>> surfaces, List<BakedQuad> quads, Vec3 offset) {
    for (BakedQuad quad : quads) {
      List<Vec3> vertices = new ArrayList<>(4);
      for (int i = 0; i < 4; i++) {
        Vector3fc point = quad.position(i);
        vertices.add(offset.add(point.x(), point.y(), point.z()));
      }
      surfaces.add(vertices);
    }
  }

  /**
   * Corners a–d lie on y0 and e–h on y1; each face is wound so its fan normal points out of the
   * box, e.g. bottom a, d, c, b gives −y and top e, f, g, h gives +y.
   */
  private static void addBox(
      List<List<Vec3>> surfaces, double x0, double y0, double z0, double x1, double y1, double z1) {
    Vec3 a = new Vec3(x0, y0, z0);
    Vec3 b = new Vec3(x0, y0, z1);
    Vec3 c = new Vec3(x1, y0, z1);
    Vec3 d = new Vec3(x1, y0, z0);
    Vec3 e = new Vec3(x0, y1, z0);
    Vec3 f = new Vec3(x0, y1, z1);
    Vec3 g = new Vec3(x1, y1, z1);
    Vec3 h = new Vec3(x1, y1, z0);

    surfaces.add(List.of(a, d, c, b));
    surfaces.add(List.of(e, f, g, h));
    surfaces.add(List.of(a, b, f, e));
    surfaces.add(List.of(d, h, g, c));
    surfaces.add(List.of(a, e, h, d));
    surfaces.add(List.of(b, c, g, f));
  }

  /**
   * An empty fluid state yields an immutable empty list.
   */
  static List<List<Vec3>> fluid(ClientLevel world, BlockPos pos, FluidState state) {
    if (state.isEmpty()) {
      return List.of();
    }

    Fluid fluid = state.getType();
    SprayPhysics.FluidCorners corners = SprayPhysics.fluidCorners(world, pos, state);
    // North is z = 0 and south z = 1, west is x = 0 and east x = 1; each corner's height comes
    // from fluidCorners minus the inset.
    Vec3 northWest = new Vec3(0.0D, corners.northWest() - FLUID_INSET, 0.0D);
    Vec3 southWest = new Vec3(0.0D, corners.southWest() - FLUID_INSET, 1.0D);
    Vec3 southEast = new Vec3(1.0D, corners.southEast() - FLUID_INSET, 1.0D);
    Vec3 northEast = new Vec3(1.0D, corners.northEast() - FLUID_INSET, 0.0D);
    List<List<Vec3>> surfaces = new ArrayList<>(6);

    // The top is split along the northWest–southEast diagonal into two triangles, since the four
    // corner heights need not be coplanar.
    if (exposedFluid(world, pos.above(), fluid)) {
      surfaces.add(List.of(northWest, southWest, southEast));
      surfaces.add(List.of(northWest, southEast, northEast));
    }
    // Corner pairs run NW→NE, NE→SE, SE→SW, SW→NW, so every side is wound in the same direction
    // around the block.
    addFluidSide(surfaces, world, pos, fluid, Direction.NORTH, northWest, northEast);
    addFluidSide(surfaces, world, pos, fluid, Direction.EAST, northEast, southEast);
    addFluidSide(surfaces, world, pos, fluid, Direction.SOUTH, southEast, southWest);
    addFluidSide(surfaces, world, pos, fluid, Direction.WEST, southWest, northWest);
    return surfaces;
  }

  /**
   * Adds a quad from the two top corners down to height FLUID_INSET. The face is moved inward
   * along the side, so for NORTH the unit vector (0,0,−1) scaled by −0.001 puts the face at z =
   * 0.001.
   */
  private static void addFluidSide(
      List<List<Vec3>> surfaces,
      ClientLevel world,
      BlockPos pos,
      Fluid fluid,
      Direction side,
      Vec3 first,
      Vec3 second) {
    if (exposedFluid(world, pos.relative(side), fluid)) {
      Vec3 inset = side.getUnitVec3().scale(-FLUID_INSET);
      first = first.add(inset);
      second = second.add(inset);
      surfaces.add(
          List.of(
              first, second, new Vec3(second.x, FLUID_INSET, second.z), new Vec3(first.x, FLUID_INSET, first.z)));
    }
  }

  /**
   * A neighbour exposes the fluid only if it holds a different fluid type and its block state is
   * not solid-rendering.
   */
  private static boolean exposedFluid(ClientLevel world, BlockPos pos, Fluid fluid) {
    BlockState block = world.getBlockState(pos);
    return !fluid.isSame(block.getFluidState().getType()) && !block.isSolidRender();
  }
}
