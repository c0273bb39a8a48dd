// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

/** The frame's model-view transforms, one buffer element each. */
public final class DynamicUniforms {
    private final GpuBuffer buffer;
    private final List<Matrix4f> transforms = new ArrayList<>();

    public DynamicUniforms(GpuDevice device) {
        buffer = device.createBuffer(() -> "Dynamic transforms");
    }

    public GpuBufferSlice writeTransform(Matrix4f modelView) {
        transforms.add(new Matrix4f(modelView));
        buffer.write(transforms);
        return new GpuBufferSlice(buffer, transforms.size() - 1, 1);
    }

    /** Starts a new frame. */
    public void reset() {
        transforms.clear();
    }
}
