// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Keeps every vertex written to it, in order. */
public final class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();

    public List<Vertex> vertices() {
        return vertices;
    }

    private Vertex last() {
        return vertices.get(vertices.size() - 1);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        last().color = alpha << 24 | red << 16 | green << 8 | blue;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        last().u = u;
        last().v = v;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        last().normalX = x;
        last().normalY = y;
        last().normalZ = z;
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int overlay) {
        last().overlay = overlay;
        return this;
    }

    @Override
    public VertexConsumer setLight(int light) {
        last().light = light;
        return this;
    }

    /** One vertex in the entity format; colour is packed ARGB. */
    public static final class Vertex {
        public final float x, y, z;
        public int color = -1, overlay, light;
        public float u, v, normalX, normalY, normalZ;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public String toString() {
            return String.format("(%.3f, %.3f, %.3f) #%08x uv (%.3f, %.3f)", x, y, z, color, u, v);
        }
    }
}
