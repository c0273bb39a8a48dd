// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Geometry posed from a render state, then written as quads. */
public abstract class Model<S> {
    public abstract void setupAnim(S state);

    public abstract void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color);
}
