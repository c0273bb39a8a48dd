// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders the level in the game's order: entity extraction, END_EXTRACTION, BEFORE_RENDER_PASS,
 * the opaque terrain pass, entity submission, then END_MAIN. Everything is drawn relative to the
 * camera, which is the client's player.
 */
public class LevelRenderer {
    /**
     * A fixed reach of 16 blocks each way around the camera, whereas the game draws terrain out to
     * the render distance set in the player's options.
     */
    private static final int TERRAIN_RADIUS = 16;
    private final Minecraft minecraft;
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final StagedVertexBuffer geometry = new StagedVertexBuffer(() -> "Level geometry", 4096);
    private Matrix4f view;
    private StagedVertexBuffer.Draw terrain;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void renderLevel(GameRenderer renderer, float partialTick) {
        ClientLevel level = minecraft.level;
        Entity camera = minecraft.player;
        RenderTarget target = renderer.mainRenderTarget();
        LevelRenderState state = new LevelRenderState();
        CameraRenderState cameraState = state.cameraRenderState;
        Vec3 look = camera.getViewVector(partialTick);
        // The field of view is fixed at 70 degrees here, while the game takes it from the player's
        // options.
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(70.0), (float) target.width / target.height, 0.05F, 512.0F);
        cameraState.pos = camera.getEyePosition();
        cameraState.viewRotationMatrix = new Matrix4f().setLookAlong((float) look.x, (float) look.y, (float) look.z, 0.0F, 1.0F, 0.0F);
        cameraState.cullFrustum = new Frustum(new Matrix4f(projection).mul(cameraState.viewRotationMatrix), cameraState.pos);
        view = cameraState.viewRotationMatrix;
        RenderSystem.setProjectionMatrix(projection);
        RenderSystem.getDynamicUniforms().reset();
        for (Entity entity : level.getAllEntities()) {
            if (!entity.getUUID().equals(camera.getUUID())) state.entityRenderStates.add(entityRenderDispatcher.extractEntity(entity, partialTick));
        }
        LevelExtractionEvents.END_EXTRACTION.invoker().endExtraction(new LevelExtractionContext(level, state));
        LevelRenderContext context = new LevelRenderContext(renderer);
        LevelRenderEvents.BEFORE_RENDER_PASS.invoker().beforeRenderPass(context);

        terrain = geometry.appendDraw(DefaultVertexFormat.ENTITY, PrimitiveTopology.QUADS);
        stageTerrain(level, cameraState.pos, geometry.getVertexBuilder(terrain));
        geometry.upload();
        try (RenderPass pass = openPass(target, "Opaque terrain", true)) {
            drawTerrain(renderer, pass);
        }

        StagedVertexBuffer.Draw models = geometry.appendDraw(DefaultVertexFormat.ENTITY, PrimitiveTopology.QUADS);
        submitEntities(state, new SubmitNodeCollection(geometry.getVertexBuilder(models)));
        geometry.upload();
        try (RenderPass pass = openPass(target, "Entities", false)) {
            draw(pass, RenderPipelines.ENTITY_SOLID, models);
        }
        LevelRenderEvents.END_MAIN.invoker().endMain(context);
        geometry.endFrame();
    }

    /** Block models near the camera, drawn white; sides covered by a neighbour are left out. */
    private static void stageTerrain(ClientLevel level, Vec3 camera, VertexConsumer out) {
        BlockPos center = BlockPos.containing(camera);
        List<BlockStateModelPart> parts = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-TERRAIN_RADIUS, -TERRAIN_RADIUS, -TERRAIN_RADIUS), center.offset(TERRAIN_RADIUS, TERRAIN_RADIUS, TERRAIN_RADIUS))) {
            BlockState state = level.getBlockState(pos);
            if (state.getRenderShape() != RenderShape.MODEL || state.isAir()) continue;
            Matrix4f at = new Matrix4f().translation((float) (pos.getX() - camera.x), (float) (pos.getY() - camera.y), (float) (pos.getZ() - camera.z));
            int light = LightCoordsUtil.getLightCoords(level, pos);
            parts.clear();
            Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state).collectParts(RandomSource.create(state.getSeed(pos)), parts);
            for (BlockStateModelPart part : parts) {
                for (BakedQuad quad : part.getQuads(null)) quad.write(out, at, -1, light, OverlayTexture.NO_OVERLAY);
                for (Direction side : Direction.values()) {
                    if (!Block.shouldRenderFace(state, level.getBlockState(pos.relative(side)), side)) continue;
                    for (BakedQuad quad : part.getQuads(side)) quad.write(out, at, -1, light, OverlayTexture.NO_OVERLAY);
                }
            }
        }
    }

    private void drawTerrain(GameRenderer renderer, RenderPass pass) {
        draw(pass, RenderPipelines.SOLID, terrain);
    }

    /** Each entity is submitted on its own, placed relative to the camera. */
    private void submitEntities(LevelRenderState state, SubmitNodeCollector collector) {
        PoseStack pose = new PoseStack();
        Vec3 camera = state.cameraRenderState.pos;
        for (EntityRenderState entity : state.entityRenderStates) {
            entityRenderDispatcher.submit(entity, entity.x - camera.x, entity.y - camera.y, entity.z - camera.z, pose, collector);
        }
    }

    /** The frame's first pass clears the target; later ones keep what is there. */
    private static RenderPass openPass(RenderTarget target, String label, boolean clear) {
        return RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> label,
                target.getColorTextureView(), clear ? Optional.of(0) : Optional.empty(),
                target.getDepthTextureView(), clear ? OptionalDouble.of(0.0) : OptionalDouble.empty());
    }

    private void draw(RenderPass pass, RenderPipeline pipeline, StagedVertexBuffer.Draw draw) {
        StagedVertexBuffer.ExecuteInfo info = geometry.getExecuteInfo(draw);
        if (info == null) return;
        pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
        RenderSystem.bindDefaultUniforms(pass);
        pass.setUniform("DynamicTransforms", RenderSystem.getDynamicUniforms().writeTransform(view));
        pass.setVertexBuffer(0, info.vertexBuffer().slice());
        pass.setIndexBuffer(info.indexBuffer(), info.indexType());
        pass.drawIndexed(info.indexCount(), 1, info.firstIndex(), info.baseVertex(), 0);
    }
}
