// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class CameraRenderState {
    public Vec3 pos;
    /** Turns camera-relative positions into view space, looking down -Z. */
    public Matrix4f viewRotationMatrix;
    public Frustum cullFrustum;
}
