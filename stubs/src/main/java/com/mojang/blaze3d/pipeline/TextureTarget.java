// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.textures.TextureFormat;

public class TextureTarget extends RenderTarget {
    /** A null depth format makes a target without depth. */
    public TextureTarget(String label, int width, int height, TextureFormat colorFormat, TextureFormat depthFormat) {
        super(label, width, height, colorFormat, depthFormat);
    }
}
