/*
 * Vector helpers for polygons given as vertex lists: a fan normal, the closest point on a polygon
 * to a point, and projection into a square decal space. Projection maps each vertex to (u, v,
 * depth) and then clips the polygon against six half-spaces with a Sutherland–Hodgman pass per
 * plane.
 */
package dev.ixdatia.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

import net.minecraft.world.phys.Vec3;

/**
 * Polygon normal, closest-point and projection helpers.
 */
final class PaintGeometry {
  /**
   * Threshold applied to squared cross-product lengths and squared edge lengths to skip degenerate
   * triangles and edges.
   */
  private static final double MIN_AREA = 1.0E-10D;

  private PaintGeometry() {}

  /**
   * Returns the unit normal of the first non-degenerate vertex fan triangle, or zero.
   */
  static Vec3 normal(List<Vec3> vertices) {
    Vec3 origin = vertices.get(0);
    // Tries fan triangles (0, i, i+1) in turn; with fewer than three vertices the loop never runs
    // and ZERO is returned.
    for (int i = 1; i < vertices.size() - 1; i++) {
      Vec3 area =
          vertices.get(i).subtract(origin).cross(vertices.get(i + 1).subtract(origin));
      if (area.lengthSqr() > MIN_AREA) {
        return area.normalize();
      }
    }

    return Vec3.ZERO;
  }

  /**
   * Projects point onto the plane through vertex 0 and returns it if it lies inside every edge,
   * assuming counter-clockwise winding about normal. Otherwise it returns the nearest point on any
   * edge. For the unit square in the xy-plane with normal +z, (0.5, 0.5, 2) gives (0.5, 0.5, 0)
   * and (2, 0.5, 0) gives (1, 0.5, 0).
   */
  static Vec3 closestPoint(List<Vec3> vertices, Vec3 normal, Vec3 point) {
    Vec3 planar =
        point.subtract(normal.scale(point.subtract(vertices.get(0)).dot(normal)));

    Vec3 closest = vertices.get(0);
    double closestDistance = Double.POSITIVE_INFINITY;
    boolean outside = false;
    for (int i = 0; i < vertices.size(); i++) {
      Vec3 start = vertices.get(i);
      Vec3 edge = vertices.get((i + 1) % vertices.size()).subtract(start);
      double edgeLengthSqr = edge.lengthSqr();
      if (edgeLengthSqr < MIN_AREA) {
        continue;
      }

      Vec3 fromStart = planar.subtract(start);
      // The small negative tolerance lets points lying on an edge still count as inside.
      outside |= edge.cross(fromStart).dot(normal) < -1.0E-8D;
      double amount = Math.max(0.0D, Math.min(1.0D, fromStart.dot(edge) / edgeLengthSqr));
      Vec3 edgePoint = start.add(edge.scale(amount));
      double distance = edgePoint.distanceToSqr(planar);
      if (distance < closestDistance) {
        closest = edgePoint;
        closestDistance = distance;
      }
    }

    return outside ? closest : planar;
  }

  /**
   * u spans 2*radius*aspect along the tangent and v spans 2*radius along the bitangent, both
   * centred at 0.5. For example, radius 0.5 and aspect 2 map 0.5 along the tangent to u = 0.75.
   * The result is clipped to u, v in [0,1] and depth in [-depth, depth].
   */
  static List<ProjectedVertex> project(
      List<Vec3> surface,
      Vec3 center,
      Vec3 normal,
      Vec3 targetTangent,
      double radius,
      double aspect,
      double depth) {
    // If targetTangent is parallel to normal, the cross product is zero, the tangent ends up
    // zero-length, and the empty list is returned.
    Vec3 bitangent = normal.cross(targetTangent).normalize();
    Vec3 tangent = bitangent.cross(normal).normalize();
    if (tangent.lengthSqr() < MIN_AREA) {
      return List.of();
    }

    List<ProjectedVertex> vertices = new ArrayList<>(surface.size());
    for (Vec3 point : surface) {
      // Depth is the signed distance from center along normal.
      Vec3 relative = point.subtract(center);
      vertices.add(
          new ProjectedVertex(
              point,
              0.5D + relative.dot(tangent) / (2.0D * radius * aspect),
              0.5D + relative.dot(bitangent) / (2.0D * radius),
              relative.dot(normal)));
    }

    // Each pass keeps the side where its function is ≥ 0: u ≥ 0, u ≤ 1, v ≥ 0, v ≤ 1, and −depth ≤
    // depth ≤ depth.
    vertices = clip(vertices, ProjectedVertex::u);
    vertices = clip(vertices, vertex -> 1.0D - vertex.u());
    vertices = clip(vertices, ProjectedVertex::v);
    vertices = clip(vertices, vertex -> 1.0D - vertex.v());
    vertices = clip(vertices, vertex -> depth + vertex.depth());
    return clip(vertices, vertex -> depth - vertex.depth());
  }

  private static List<ProjectedVertex> clip(
      List<ProjectedVertex> polygon, ToDoubleFunction<ProjectedVertex> plane) {
    // Once the polygon is clipped away entirely, the remaining passes return it unchanged.
    if (polygon.isEmpty()) {
      return polygon;
    }

    // Clipping a convex polygon against one plane adds at most one vertex.
    List<ProjectedVertex> clipped = new ArrayList<>(polygon.size() + 1);
    // Starting from the last vertex makes the closing edge back to vertex 0 get tested too.
    ProjectedVertex previous = polygon.get(polygon.size() - 1);
    double previousDistance = plane.applyAsDouble(previous);
    for (ProjectedVertex current : polygon) {
      double distance = plane.applyAsDouble(current);
      if ((distance >= 0.0D) != (previousDistance >= 0.0D)) {
        // The fraction where the distance crosses zero; previous 0.2 and current −0.6 give 0.2 /
        // 0.8 = 0.25.
        double amount = previousDistance / (previousDistance - distance);
        clipped.add(previous.interpolate(current, amount));
      }
      if (distance >= 0.0D) {
        clipped.add(current);
      }

      previous = current;
      previousDistance = distance;
    }

    return clipped;
  }

  record ProjectedVertex(Vec3 point, double u, double v, double depth) {
    ProjectedVertex interpolate(ProjectedVertex other, double amount) {
      return new ProjectedVertex(
          point.lerp(other.point, amount),
          u + (other.u - u) * amount,
          v + (other.v - v) * amount,
          depth + (other.depth - depth) * amount);
    }
  }
}
