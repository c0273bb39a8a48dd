// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.mojang.renderpearl.api.textures.TextureFormat;

/** The tint overlay texture; the stand-in draws no hurt or flash tint, so the coordinates are always 0. */
public final class OverlayTexture {
    public static final int NO_OVERLAY = 0;
    private final GpuTextureView view = new GpuTextureView(RenderSystem.getDevice().createTexture("Overlay", TextureFormat.RGBA8, 16, 16));

    public GpuTextureView getTextureView() {
        return view;
    }
}
