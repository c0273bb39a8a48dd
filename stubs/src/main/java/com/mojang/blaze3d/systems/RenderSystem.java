// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.List;

import net.minecraft.client.renderer.DynamicUniforms;

import org.joml.Matrix4f;

/** The one device, its samplers and the per-frame uniforms: projection, fog, lighting and transforms. */
public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms(DEVICE);
    private static final GpuBuffer PROJECTION = DEVICE.createBuffer(() -> "Projection");
    // The stand-in has no fog or lighting values; the buffers are there to be bound.
    private static final GpuBuffer FOG = DEVICE.createBuffer(() -> "Fog");
    private static final GpuBuffer LIGHTING = DEVICE.createBuffer(() -> "Lighting");

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return DEVICE.precompilePipeline(pipeline);
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }

    public static void setProjectionMatrix(Matrix4f projection) {
        PROJECTION.write(List.of(new Matrix4f(projection)));
    }

    public static GpuBufferSlice getProjectionMatrixBuffer() {
        return PROJECTION.slice();
    }

    public static void bindDefaultUniforms(RenderPass pass) {
        pass.setUniform("Projection", PROJECTION.slice());
        pass.setUniform("Fog", FOG.slice());
        pass.setUniform("Lighting", LIGHTING.slice());
    }
}
