// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package com.mojang.renderpearl.api;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.TextureFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** A GPU that records what it is given: the buffers and textures it made, and every draw. */
public final class GpuDevice {
    private final List<RenderPass.Draw> draws = new ArrayList<>();
    private final List<GpuBuffer> buffers = new ArrayList<>();
    private final List<GpuTexture> textures = new ArrayList<>();
    private final Map<RenderPipeline, CompiledRenderPipeline> pipelines = new HashMap<>();

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder(this);
    }

    public GpuBuffer createBuffer(Supplier<String> label) {
        GpuBuffer buffer = new GpuBuffer(label.get());
        buffers.add(buffer);
        return buffer;
    }

    public GpuTexture createTexture(String label, TextureFormat format, int width, int height) {
        GpuTexture texture = new GpuTexture(label, format, width, height);
        textures.add(texture);
        return texture;
    }

    public CompiledRenderPipeline precompilePipeline(RenderPipeline pipeline) {
        return pipelines.computeIfAbsent(pipeline, CompiledRenderPipeline::new);
    }

    /** Every draw so far, oldest first. */
    public List<RenderPass.Draw> draws() {
        return draws;
    }

    /** Labels of the buffers and textures not yet closed. */
    public List<String> openResources() {
        List<String> open = new ArrayList<>();
        for (GpuBuffer buffer : buffers) if (!buffer.isClosed()) open.add(buffer.label());
        for (GpuTexture texture : textures) if (!texture.isClosed()) open.add(texture.getLabel());
        return open;
    }
}
