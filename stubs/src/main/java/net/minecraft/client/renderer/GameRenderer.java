// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.mojang.renderpearl.api.textures.TextureFormat;

import net.minecraft.client.renderer.texture.OverlayTexture;

/** The targets and textures a frame draws with: an 854 by 480 main target with depth. */
public class GameRenderer {
    /**
     * The size is fixed here, whereas the game's main target follows the window's framebuffer
     * size.
     */
    private final TextureTarget mainTarget = new TextureTarget("Main", 854, 480, TextureFormat.RGBA8, TextureFormat.DEPTH32);
    private final OverlayTexture overlay = new OverlayTexture();
    private final GpuTextureView lightmap = new GpuTextureView(RenderSystem.getDevice().createTexture("Lightmap", TextureFormat.RGBA8, 16, 16));

    public RenderTarget mainRenderTarget() {
        return mainTarget;
    }

    public OverlayTexture overlayTexture() {
        return overlay;
    }

    public GpuTextureView levelLightmap() {
        return lightmap;
    }
}
