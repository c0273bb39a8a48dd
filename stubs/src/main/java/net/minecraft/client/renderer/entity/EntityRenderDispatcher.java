// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/** Extracts entities for a frame and submits each as a box the size of its bounding box. */
public class EntityRenderDispatcher {
    private static final RenderType LAYER = new RenderType("entity_solid", DefaultVertexFormat.ENTITY, PrimitiveTopology.QUADS);
    private final BoxModel model = new BoxModel();

    public EntityRenderState extractEntity(Entity entity, float partialTick) {
        EntityRenderState state = entity instanceof LivingEntity ? new LivingEntityRenderState() : new EntityRenderState();
        if (entity instanceof LivingEntity living) ((LivingEntityRenderState) state).bodyRot = living.yBodyRot;
        AABB box = entity.getBoundingBox();
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.yRot = entity.getYRot(partialTick);
        state.width = (float) (box.maxX - box.minX);
        state.height = (float) (box.maxY - box.minY);
        state.isInvisible = entity.isInvisible();
        state.lightCoords = LightCoordsUtil.getLightCoords(entity.level(), entity.blockPosition());
        return state;
    }

    /** x, y and z place the entity relative to the camera. */
    public void submit(EntityRenderState state, double x, double y, double z, PoseStack pose, SubmitNodeCollector collector) {
        if (state.isInvisible) return;
        pose.pushPose();
        pose.translate(x, y, z);
        collector.submitModel(model, state, pose, LAYER, state.lightCoords, OverlayTexture.NO_OVERLAY, -1, null, 0);
        pose.popPose();
    }

    /** A box on the entity's feet, turned by its body yaw (its yaw if it has no body). */
    private static final class BoxModel extends Model<EntityRenderState> {
        private BakedQuad[] faces;
        private float yaw;

        @Override
        public void setupAnim(EntityRenderState state) {
            float half = state.width / 2;
            faces = BakedQuad.box(-half, 0, -half, half, state.height, half);
            yaw = state instanceof LivingEntityRenderState living ? living.bodyRot : state.yRot;
        }

        @Override
        public void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
            Matrix4f matrix = new Matrix4f(pose.last().pose()).rotateY(-yaw * Mth.DEG_TO_RAD);
            for (BakedQuad face : faces) face.write(consumer, matrix, color, light, overlay);
        }
    }
}
