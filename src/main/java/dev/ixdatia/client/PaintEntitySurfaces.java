/*
 * Captures quad vertex streams as triangles instead of drawing them. getBuffer hands out one
 * SurfaceConsumer per RenderType, and only for quad layers whose format has a Normal element. Each
 * consumer gathers four vertices, splits them into two triangles and stores them in the shared
 * faces map, keyed by layer and a running triangle index. A consumer counts each vertex only when
 * the next one starts, so faces() must be called after rendering ends to flush the final vertex.
 */
package dev.ixdatia.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.Vec3;

/**
 * Records triangle geometry from quad vertex streams.
 */
final class PaintEntitySurfaces {
  /**
   * Cap on stored triangles; getBuffer refuses new buffers and record stops adding once faces
   * holds this many.
   */
  private static final int MAX_TRIANGLES = 4_096;

  private final Map<RenderType, SurfaceConsumer> consumers = new HashMap<>();
  /**
   * Insertion order keeps triangles in the order they were recorded.
   */
  private final Map<FaceKey, Face> faces = new LinkedHashMap<>();

  /**
   * Returns null for layers it won't record, so callers must handle a null consumer.
   */
  public VertexConsumer getBuffer(RenderType layer) {
    if (layer.primitiveTopology() != PrimitiveTopology.QUADS
        || faces.size() >= MAX_TRIANGLES
        || !layer.format().contains("Normal")) {
      return null;
    }

    // One consumer per layer is reused, so triangle indices keep rising across repeated batches of
    // that layer.
    return consumers.computeIfAbsent(layer, SurfaceConsumer::new);
  }

  Map<FaceKey, Face> faces() {
    consumers.values().forEach(SurfaceConsumer::finishVertex);
    return faces;
  }

  /**
   * The index counts every triangle attempted on the layer, including skipped ones, so quad n
   * always maps to indices 2n and 2n+1.
   */
  record FaceKey(RenderType layer, int index) {}

  record Face(List<Vec3> points, Vec3 normal, int signature) {
    /**
     * Solves the 2×2 least-squares system for (s, t) with point + s·edgeA + t·edgeB nearest to
     * world, discarding distance off the plane. For (0,0,0), (1,0,0), (0,1,0) and world (0.25,
     * 0.5, 3), this gives (0.25, 0.5, 0).
     */
    Vec3 local(Vec3 world) {
      Vec3 point = points.get(0);
      Vec3 edgeA = points.get(1).subtract(point);
      Vec3 edgeB = points.get(2).subtract(point);
      Vec3 offset = world.subtract(point);
      double edgeAA = edgeA.dot(edgeA);
      double edgeAB = edgeA.dot(edgeB);
      double edgeBB = edgeB.dot(edgeB);
      double edgeOA = edgeA.dot(offset);
      double edgeOB = edgeB.dot(offset);
      double denominator = edgeAA * edgeBB - edgeAB * edgeAB;
      return new Vec3(
          (edgeBB * edgeOA - edgeAB * edgeOB) / denominator,
          (edgeAA * edgeOB - edgeAB * edgeOA) / denominator,
          0.0D);
    }

    /**
     * Inverse of local: rebuilds the in-plane point from (x, y), ignoring z.
     */
    Vec3 world(Vec3 local) {
      Vec3 point = points.get(0);
      return point.add(points.get(1).subtract(point).scale(local.x))
          .add(points.get(2).subtract(point).scale(local.y));
    }
  }

  private final class SurfaceConsumer implements VertexConsumer {
    private final RenderType layer;
    private final Vec3[] points = new Vec3[4];
    private boolean vertexPending;
    private int vertex;
    private int index;
    /**
     * Hash of UV bits accumulated as 31·h + bits from a start of 1, and reset after each quad.
     */
    private int signature = 1;

    SurfaceConsumer(RenderType layer) {
      this.layer = layer;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
      // The previous vertex is committed only here, once all of its attributes have arrived.
      finishVertex();
      points[vertex] = new Vec3(x, y, z);
      vertexPending = true;
      return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
      signature = 31 * signature + Float.floatToIntBits(u);
      signature = 31 * signature + Float.floatToIntBits(v);
      return this;
    }

    private void finishVertex() {
      if (!vertexPending) {
        return;
      }

      vertexPending = false;
      // Nothing is recorded until the fourth vertex of a quad completes.
      if (++vertex != 4) {
        return;
      }

      // Splits quad 0-1-2-3 along the 0–2 diagonal.
      record(points[0], points[1], points[2]);
      record(points[0], points[2], points[3]);
      vertex = 0;
      signature = 1;
    }

    private void record(Vec3 a, Vec3 b, Vec3 c) {
      // The index is consumed before the checks, which keeps keys aligned with quad positions even
      // for rejected triangles.
      FaceKey key = new FaceKey(layer, index++);
      if (faces.size() >= MAX_TRIANGLES || a == null || b == null || c == null) {
        return;
      }

      List<Vec3> vertices = List.of(a, b, c);
      Vec3 normal = PaintGeometry.normal(vertices);
      // normal yields a unit vector or zero, so 0.5 cleanly rejects degenerate triangles.
      if (normal.lengthSqr() > 0.5D) {
        faces.put(key, new Face(vertices, normal, signature));
      }
    }

    /**
     * Colour, lightmap, overlay and normal data are ignored; only positions and UVs feed the
     * capture.
     */
    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
      return this;
    }

    public VertexConsumer setColor(int color) {
      return this;
    }

    public VertexConsumer setUv1(int u, int v) {
      return this;
    }

    public VertexConsumer setUv2(int u, int v) {
      return this;
    }

    public VertexConsumer setUv3(float u, float v) {
      return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
      return this;
    }

    public VertexConsumer setLineWidth(float width) {
      return this;
    }
  }
}
