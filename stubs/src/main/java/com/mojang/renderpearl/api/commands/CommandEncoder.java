// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

public final class CommandEncoder {
    private final GpuDevice device;

    public CommandEncoder(GpuDevice device) {
        this.device = device;
    }

    /** A pass drawing into the colour and, if given, depth views; empty clears keep what is there. */
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Integer> clearColor,
            GpuTextureView depth, OptionalDouble clearDepth) {
        check(color.texture());
        if (depth != null) check(depth.texture());
        return new RenderPass(device, label.get(), depth != null);
    }

    /** Copies need two live textures of one size and format. */
    public void copyTextureToTexture(GpuTexture source, GpuTexture destination) {
        check(source);
        check(destination);
        if (source.getWidth() != destination.getWidth() || source.getHeight() != destination.getHeight()
                || source.getFormat() != destination.getFormat()) {
            throw new IllegalArgumentException("Cannot copy " + source.getLabel() + " to " + destination.getLabel());
        }
    }

    private static void check(GpuTexture texture) {
        if (texture.isClosed()) throw new IllegalStateException("Texture " + texture.getLabel() + " is closed");
    }
}
