// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/** Every pipeline registered, the host's own terrain and entity pipelines first. */
public final class RenderPipelines {
    private static final List<RenderPipeline> PIPELINES = new ArrayList<>();
    public static final RenderPipeline SOLID = register(host("solid", "core/terrain"));
    public static final RenderPipeline ENTITY_SOLID = register(host("entity_solid", "core/entity"));

    private RenderPipelines() {
    }

    public static RenderPipeline register(RenderPipeline pipeline) {
        PIPELINES.add(pipeline);
        return pipeline;
    }

    /** Compiles every pipeline registered, as the client does when it starts; a missing shader fails here. */
    public static void precompile() {
        PIPELINES.forEach(RenderSystem::getCompiledPipeline);
    }

    private static RenderPipeline host(String name, String shader) {
        return RenderPipeline.builder()
                .withLocation(Identifier.withDefaultNamespace("pipeline/" + name))
                .withVertexShader(Identifier.withDefaultNamespace(shader))
                .withFragmentShader(Identifier.withDefaultNamespace(shader))
                .withBindGroupLayout(BindGroupLayout.builder()
                        .withUniform("Projection", UniformType.UNIFORM_BUFFER)
                        .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
                        .build())
                .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, true, 0.0F, 0.0F))
                .withVertexBinding(0, DefaultVertexFormat.ENTITY)
                .withPrimitiveTopology(PrimitiveTopology.QUADS)
                .build();
    }
}
