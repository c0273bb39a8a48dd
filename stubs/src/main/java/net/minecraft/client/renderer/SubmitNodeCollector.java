// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.UvMapping;

/** Takes what an entity submits to be drawn. */
public interface SubmitNodeCollector {
    <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType layer, int light, int overlay,
            int color, UvMapping uvMapping, int outline);

    void submitCustomGeometry(PoseStack pose, RenderType layer, CustomGeometryRenderer renderer);

    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
