// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.renderer.texture;

import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class AbstractTexture {
    private final GpuTextureView view;

    public AbstractTexture(GpuTexture texture) {
        view = new GpuTextureView(texture);
    }

    public GpuTextureView getTextureView() {
        return view;
    }
}
