// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

/** The camera's view volume, tested against world boxes. */
public final class Frustum {
    private final FrustumIntersection planes;
    private final Vec3 camera;

    /** projectionView maps camera-relative positions to clip space. */
    public Frustum(Matrix4f projectionView, Vec3 camera) {
        planes = new FrustumIntersection(projectionView);
        this.camera = camera;
    }

    public boolean isVisible(AABB box) {
        return planes.testAab((float) (box.minX - camera.x), (float) (box.minY - camera.y), (float) (box.minZ - camera.z),
                (float) (box.maxX - camera.x), (float) (box.maxY - camera.y), (float) (box.maxZ - camera.z));
    }
}
