// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Maps a model's UVs into a region of a larger texture. */
public interface UvMapping {
    VertexConsumer wrap(VertexConsumer consumer);
}
