// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package com.mojang.renderpearl.api.buffers;

import java.util.List;

/** A buffer holding what was last written to it, one element per vertex, index or uniform value. */
public final class GpuBuffer implements AutoCloseable {
    private final String label;
    private List<?> contents = List.of();
    private boolean closed;

    public GpuBuffer(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public List<?> contents() {
        if (closed) throw new IllegalStateException("Buffer " + label + " is closed");
        return contents;
    }

    public void write(List<?> values) {
        if (closed) throw new IllegalStateException("Buffer " + label + " is closed");
        contents = List.copyOf(values);
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, contents.size());
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
