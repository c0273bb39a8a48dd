// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package com.mojang.renderpearl.api.commands;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Checks each draw against its pipeline and records it on the device with the vertices it reads. */
public final class RenderPass implements AutoCloseable {
    private final GpuDevice device;
    private final String label;
    private final boolean hasDepth;
    private final Map<String, Object> bindings = new HashMap<>();
    private RenderPipeline pipeline;
    private GpuBufferSlice vertices;
    private GpuBuffer indices;
    private boolean closed;

    RenderPass(GpuDevice device, String label, boolean hasDepth) {
        this.device = device;
        this.label = label;
        this.hasDepth = hasDepth;
    }

    public void setPipeline(CompiledRenderPipeline compiled) {
        pipeline = compiled.pipeline();
    }

    public void setUniform(String name, GpuBufferSlice slice) {
        bindings.put(name, slice);
    }

    public void setUniform(String name, GpuTextureView view, GpuSampler sampler) {
        if (view.texture().isClosed()) throw new IllegalStateException("Texture " + view.texture().getLabel() + " is closed");
        bindings.put(name, view);
    }

    public void setVertexBuffer(int slot, GpuBufferSlice slice) {
        vertices = slice;
    }

    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {
        indices = buffer;
    }

    /** Vertex i of the draw is vertex (baseVertex + index[firstIndex + i]) of the bound slice. */
    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
        if (closed || pipeline == null) throw new IllegalStateException("Draw in " + label + " without an open pass and a pipeline");
        if (pipeline.depthStencilState() != null && !hasDepth) throw new IllegalStateException(pipeline.location() + " tests depth but " + label + " has none");
        for (BindGroupLayout layout : pipeline.bindGroupLayouts()) {
            layout.uniforms().forEach((name, type) -> {
                Object bound = bindings.get(name);
                if (bound == null || (type == UniformType.UNIFORM_BUFFER) != bound instanceof GpuBufferSlice) {
                    throw new IllegalStateException(pipeline.location() + " needs " + name + " bound as " + type);
                }
            });
        }
        List<?> index = indices.contents();
        List<?> source = vertices.buffer().contents();
        List<BufferBuilder.Vertex> drawn = new ArrayList<>(indexCount);
        for (int i = firstIndex; i < firstIndex + indexCount; i++) {
            drawn.add((BufferBuilder.Vertex) source.get(vertices.offset() + baseVertex + (Integer) index.get(i)));
        }
        device.draws().add(new Draw(label, pipeline, Map.copyOf(bindings), List.copyOf(drawn)));
    }

    @Override
    public void close() {
        closed = true;
    }

    /** One draw: its pass, pipeline, what was bound by name, and its vertices, three to a triangle. */
    public record Draw(String pass, RenderPipeline pipeline, Map<String, Object> bindings, List<BufferBuilder.Vertex> vertices) {
    }
}
