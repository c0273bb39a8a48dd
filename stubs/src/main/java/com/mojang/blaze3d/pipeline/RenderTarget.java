// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.mojang.renderpearl.api.textures.TextureFormat;

/** A colour texture and, if it has one, a depth texture of one size. */
public abstract class RenderTarget {
    private final String label;
    private final TextureFormat colorFormat;
    private final TextureFormat depthFormat;
    public int width;
    public int height;
    private GpuTexture colorTexture;
    private GpuTexture depthTexture;

    protected RenderTarget(String label, int width, int height, TextureFormat colorFormat, TextureFormat depthFormat) {
        this.label = label;
        this.colorFormat = colorFormat;
        this.depthFormat = depthFormat;
        resize(width, height);
    }

    public void resize(int width, int height) {
        destroyBuffers();
        this.width = width;
        this.height = height;
        colorTexture = RenderSystem.getDevice().createTexture(label + " color", colorFormat, width, height);
        depthTexture = depthFormat == null ? null : RenderSystem.getDevice().createTexture(label + " depth", depthFormat, width, height);
    }

    public boolean hasDepth() {
        return depthTexture != null;
    }

    public GpuTexture getColorTexture() {
        return colorTexture;
    }

    public GpuTexture getDepthTexture() {
        return depthTexture;
    }

    public GpuTextureView getColorTextureView() {
        // In this stub each call wraps the colour texture in a new view, unlike the game's
        // RenderTarget, which keeps one view per texture.
        return new GpuTextureView(colorTexture);
    }

    public GpuTextureView getDepthTextureView() {
        return depthTexture == null ? null : new GpuTextureView(depthTexture);
    }

    public void copyColorFrom(RenderTarget source) {
        RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(source.colorTexture, colorTexture);
    }

    public void copyDepthFrom(RenderTarget source) {
        RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(source.depthTexture, depthTexture);
    }

    /**
     * This stub closes the textures but keeps the references, unlike the game's class, which also
     * sets them to null.
     */
    public void destroyBuffers() {
        if (colorTexture != null) colorTexture.close();
        if (depthTexture != null) depthTexture.close();
    }
}
