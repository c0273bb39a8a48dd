// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.resources.model.geometry;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Four corners, wound counter-clockwise seen from the front. */
public record BakedQuad(Vector3fc[] positions) {
    public Vector3fc position(int index) {
        return positions[index];
    }

    /** The six faces of a box, in the order of Direction, each facing out. */
    public static BakedQuad[] box(float x0, float y0, float z0, float x1, float y1, float z1) {
        Vector3f a = new Vector3f(x0, y0, z0), b = new Vector3f(x0, y0, z1), c = new Vector3f(x1, y0, z1), d = new Vector3f(x1, y0, z0);
        Vector3f e = new Vector3f(x0, y1, z0), f = new Vector3f(x0, y1, z1), g = new Vector3f(x1, y1, z1), h = new Vector3f(x1, y1, z0);
        return new BakedQuad[] {new BakedQuad(new Vector3fc[] {a, d, c, b}), new BakedQuad(new Vector3fc[] {e, f, g, h}),
            new BakedQuad(new Vector3fc[] {a, e, h, d}), new BakedQuad(new Vector3fc[] {b, c, g, f}),
            new BakedQuad(new Vector3fc[] {a, b, f, e}), new BakedQuad(new Vector3fc[] {d, h, g, c})};
    }

    /** Writes the quad moved by pose, with its face normal and the whole texture; colour is ARGB. */
    public void write(VertexConsumer consumer, Matrix4f pose, int color, int light, int overlay) {
        Vector3f[] p = new Vector3f[4];
        for (int i = 0; i < 4; i++) p[i] = pose.transformPosition(positions[i], new Vector3f());
        Vector3f normal = new Vector3f(p[1]).sub(p[0]).cross(new Vector3f(p[2]).sub(p[0])).normalize();
        for (int i = 0; i < 4; i++) {
            consumer.addVertex(p[i].x, p[i].y, p[i].z)
                    .setColor(color >> 16 & 255, color >> 8 & 255, color & 255, color >>> 24)
                    .setUv(i >> 1, (i + 1) >> 1 & 1)
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(normal.x, normal.y, normal.z);
        }
    }
}
