// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package com.mojang.renderpearl.api.textures;

public final class GpuTexture implements AutoCloseable {
    private final String label;
    private final TextureFormat format;
    private final int width;
    private final int height;
    private boolean closed;

    public GpuTexture(String label, TextureFormat format, int width, int height) {
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public String getLabel() {
        return label;
    }

    public TextureFormat getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
