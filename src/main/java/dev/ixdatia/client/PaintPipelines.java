package dev.ixdatia.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.systems.SamplerCache;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;

import dev.ixdatia.IxdaTia;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

/**
 * The two GPU draws the paint effect needs: the pigment layer, and the liquid that sits
 * over whatever is behind it.
 *
 * <p>The pigment is a textured entity quad drawn through {@code core/entity}, with the
 * game's fog, lighting, overlay and lightmap. The liquid samples the scene behind it, so the
 * scene is copied to a texture of our own and the liquid is drawn back over the live target,
 * sampling the copy for refraction. It cannot sample the target it is writing to.
 *
 * <p>Both pipelines read the entity vertex format, so one {@link StagedVertexBuffer} serves
 * the pigment, the sheen and the liquid.
 */
final class PaintPipelines {
    private static final Identifier SPRAY = IxdaTia.id("textures/paint/spray.png");
    private static final Identifier SHEEN = IxdaTia.id("textures/paint/sheen.png");

    private static final RenderPipeline PIGMENT = RenderPipelines.register(
            pipeline("paint", Identifier.withDefaultNamespace("core/entity"))
                    .withBindGroupLayout(BindGroupLayout.builder()
                            .withUniform("Fog", UniformType.UNIFORM_BUFFER)
                            .withUniform("Lighting", UniformType.UNIFORM_BUFFER)
                            .withUniform("Sampler0", UniformType.COMBINED_IMAGE_SAMPLER)
                            .withUniform("Sampler1", UniformType.COMBINED_IMAGE_SAMPLER) // overlay
                            .withUniform("Sampler2", UniformType.COMBINED_IMAGE_SAMPLER) // lightmap
                            .build())
                    .build());

    private static final RenderPipeline REFRACTION = RenderPipelines.register(
            pipeline("refraction", IxdaTia.id("core/refraction"))
                    .withBindGroupLayout(BindGroupLayout.builder()
                            .withUniform("SprayAtlas", UniformType.COMBINED_IMAGE_SAMPLER)
                            .withUniform("SceneColor", UniformType.COMBINED_IMAGE_SAMPLER)
                            .withUniform("SceneDepth", UniformType.COMBINED_IMAGE_SAMPLER)
                            .build())
                    .build());

    /**
     * One buffer for the pigment, the sheen and the liquid, all in the entity vertex format.
     */
    private static StagedVertexBuffer vertices;
    private static TextureTarget snapshot;

    private PaintPipelines() {}

    private static RenderPipeline.Builder pipeline(String name, Identifier shader) {
        // No snippet is shared, so every state below is set explicitly.
        return RenderPipeline.builder(new RenderPipeline.Snippet[0])
                .withLocation(IxdaTia.id("pipeline/" + name))
                .withVertexShader(shader)
                .withFragmentShader(shader)
                .withBindGroupLayout(BindGroupLayout.builder()
                        .withUniform("Projection", UniformType.UNIFORM_BUFFER)
                        .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
                        .build())
                // Decals are drawn double-sided.
                .withCull(false)
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                // Depth is tested with GREATER_THAN_OR_EQUAL (reverse-Z) but never written.
                .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false, 0.0F, 1.0F))
                .withVertexBinding(0, DefaultVertexFormat.ENTITY)
                .withPrimitiveTopology(PrimitiveTopology.QUADS);
    }

    static void initialize() {
        // Load the paint textures once the client has started.
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            // Requesting the textures here loads them at startup rather than on the first frame
            // that paints.
            client.getTextureManager().getTexture(SPRAY);
            client.getTextureManager().getTexture(SHEEN);
        });
    }

    /**
     * Appends a draw to the shared buffer and lets {@code emit} write its vertices, without
     * opening a pass.
     */
    static StagedVertexBuffer.Draw stage(Consumer<VertexConsumer> emit) {
        // The buffer is created on first use, so a session that never paints allocates none.
        if (vertices == null) {
            vertices = new StagedVertexBuffer(() -> "Spray paint decals", 4096);
        }
        // Each call appends its own draw, and the returned handle is the only way to draw that
        // range.
        StagedVertexBuffer.Draw draw = vertices.appendDraw(DefaultVertexFormat.ENTITY, PrimitiveTopology.QUADS);
        // emit must write quads in the entity format, four vertices each, to match QUADS.
        emit.accept(vertices.getVertexBuilder(draw));
        return draw;
    }

    /**
     * Uploads the staged geometry to the GPU.
     */
    static void upload() {
        if (vertices != null) {
            // This runs after the frame's stage calls and before the draw methods, which read the
            // uploaded ranges.
            vertices.upload();
        }
    }

    /** Ends the buffer's frame. */
    static void endFrame() {
        if (vertices != null) {
            // This closes the frame only after its draws have been issued.
            vertices.endFrame();
        }
    }

    /**
     * Opens a pass over the main target and draws the pigment into the level.
     */
    static void drawPigment(GameRenderer renderer, Matrix4f view, StagedVertexBuffer.Draw pigment, StagedVertexBuffer.Draw sheen) {
        // No pass is opened when neither layer has a draw.
        if (pigment == null && sheen == null) {
            return;
        }
        try (RenderPass pass = openPass(renderer.mainRenderTarget(), "Spray paint pigment")) {
            drawPigment(renderer, pass, view, pigment, sheen);
        }
    }

    /**
     * Draws the pigment and then the sheen into a pass that is already open, each with its
     * own texture bound as {@code Sampler0}.
     */
    static void drawPigment(GameRenderer renderer, RenderPass pass, Matrix4f view, StagedVertexBuffer.Draw pigment, StagedVertexBuffer.Draw sheen) {
        // Either handle may be null. Returning before setPipeline leaves the caller's pass
        // untouched when there is nothing to draw.
        if (pigment == null && sheen == null) {
            return;
        }
        pass.setPipeline(RenderSystem.getCompiledPipeline(PIGMENT));
        RenderSystem.bindDefaultUniforms(pass);
        pass.setUniform("DynamicTransforms", RenderSystem.getDynamicUniforms().writeTransform(view));

        SamplerCache samplers = RenderSystem.getSamplerCache();
        pass.setUniform("Sampler1", renderer.overlayTexture().getTextureView(), samplers.getClampToEdge(FilterMode.NEAREST));
        pass.setUniform("Sampler2", renderer.levelLightmap(), samplers.getClampToEdge(FilterMode.LINEAR));

        TextureManager textures = Minecraft.getInstance().getTextureManager();
        if (pigment != null) {
            pass.setUniform("Sampler0", textures.getTexture(SPRAY).getTextureView(), samplers.getClampToEdge(FilterMode.LINEAR));
            draw(pass, pigment);
        }
        // The sheen is drawn after the pigment in the same pass. Depth is tested but never
        // written, so sheen quads at the pigment's depth still pass the test and blend over it.
        if (sheen != null) {
            // Sampler0 is rebound because both draws share one pipeline and differ only in
            // texture.
            pass.setUniform("Sampler0", textures.getTexture(SHEEN).getTextureView(), samplers.getClampToEdge(FilterMode.LINEAR));
            draw(pass, sheen);
        }
    }

    /**
     * Snapshots the scene and draws the liquid over it, sampling the snapshot's colour and
     * depth.
     */
    static void drawRefraction(GameRenderer renderer, Matrix4f view, StagedVertexBuffer.Draw draw) {
        // Nothing to draw if the draw staged no geometry.
        if (draw == null || vertices.getExecuteInfo(draw) == null) {
            return;
        }

        RenderTarget scene = renderer.mainRenderTarget();
        // A zero-sized target cannot back the snapshot, and a target with no depth leaves nothing
        // for SceneDepth. In either case the liquid is skipped for this frame.
        if (scene.width <= 0 || scene.height <= 0 || !scene.hasDepth()) {
            return;
        }

        // Keep the snapshot the same size as the scene target.
        if (snapshot == null) {
            // The snapshot takes the scene's own colour and depth formats so that both copies
            // match texel for texel.
            snapshot = new TextureTarget("Spray paint scene snapshot", scene.width, scene.height,
                    scene.getColorTexture().getFormat(), scene.getDepthTexture().getFormat());
        } else if (snapshot.width != scene.width || snapshot.height != scene.height) {
            // This follows window resizes. Without it, the copies would run between targets of
            // different sizes.
            snapshot.resize(scene.width, scene.height);
        }
        // The liquid cannot sample the target it draws into, so the scene is copied before the
        // pass opens. Both copies must come first so the refraction sees everything drawn to this
        // point in the frame.
        snapshot.copyColorFrom(scene);
        snapshot.copyDepthFrom(scene);

        GpuBufferSlice transforms = RenderSystem.getDynamicUniforms().writeTransform(view);
        try (RenderPass pass = openPass(scene, "Spray paint refraction")) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(REFRACTION));
            pass.setUniform("Projection", RenderSystem.getProjectionMatrixBuffer());
            pass.setUniform("DynamicTransforms", transforms);

            SamplerCache samplers = RenderSystem.getSamplerCache();
            // The liquid samples the same spray texture as the pigment.
            AbstractTexture atlas = Minecraft.getInstance().getTextureManager().getTexture(SPRAY);
            pass.setUniform("SprayAtlas", atlas.getTextureView(), samplers.getClampToEdge(FilterMode.LINEAR));
            pass.setUniform("SceneColor", snapshot.getColorTextureView(), samplers.getClampToEdge(FilterMode.LINEAR));
            // Depth is read unfiltered. Blending neighbouring depths would invent depths at
            // silhouette edges.
            pass.setUniform("SceneDepth", snapshot.getDepthTextureView(), samplers.getClampToEdge(FilterMode.NEAREST));

            draw(pass, draw);
        }
    }

    /**
     * Both passes load the existing colour and depth. The paint is layered onto the level already
     * rendered, and depth-tested against it.
     */
    private static RenderPass openPass(RenderTarget target, String label) {
        return RenderSystem.getDevice().createCommandEncoder()
                // Keeps the existing colour and depth; nothing is cleared.
                .createRenderPass(() -> label,
                        target.getColorTextureView(), Optional.empty(),
                        target.getDepthTextureView(), OptionalDouble.empty());
    }

    private static void draw(RenderPass pass, StagedVertexBuffer.Draw draw) {
        StagedVertexBuffer.ExecuteInfo info = vertices.getExecuteInfo(draw);
        // A draw that staged no geometry has no execute info and is skipped.
        if (info == null) {
            return;
        }
        pass.setVertexBuffer(0, info.vertexBuffer().slice());
        pass.setIndexBuffer(info.indexBuffer(), info.indexType());
        // baseVertex and firstIndex pick this draw's range out of the shared buffer, which also
        // holds the other layers.
        pass.drawIndexed(info.indexCount(), 1, info.firstIndex(), info.baseVertex(), 0);
    }

    /**
     * Releases the snapshot target and the vertex buffer.
     */
    static void close() {
        if (snapshot != null) {
            snapshot.destroyBuffers();
            // These are nulled so that a later stage or drawRefraction builds fresh ones.
            snapshot = null;
        }
        if (vertices != null) {
            vertices.close();
            vertices = null;
        }
    }
}
