// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package com.mojang.blaze3d.vertex;

/** Takes vertices one at a time: addVertex starts one and the setters fill it in. */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setNormal(float x, float y, float z);

    /** Ignored unless the consumer stores overlay coordinates. */
    default VertexConsumer setOverlay(int overlay) {
        return this;
    }

    /** Ignored unless the consumer stores light coordinates. */
    default VertexConsumer setLight(int light) {
        return this;
    }
}
