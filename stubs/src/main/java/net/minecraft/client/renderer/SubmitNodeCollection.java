// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.UvMapping;

/** Writes each submission at once, posed as submitted, into one output; layers and outlines are not kept apart. */
public class SubmitNodeCollection implements SubmitNodeCollector {
    private final VertexConsumer output;

    public SubmitNodeCollection(VertexConsumer output) {
        this.output = output;
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType layer, int light, int overlay,
            int color, UvMapping uvMapping, int outline) {
        model.setupAnim(state);
        model.renderToBuffer(pose, uvMapping == null ? output : uvMapping.wrap(output), light, overlay, color);
    }

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType layer, CustomGeometryRenderer renderer) {
        renderer.render(pose.last(), output);
    }
}
