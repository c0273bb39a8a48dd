// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package com.mojang.renderpearl.api.buffers;

/** Elements offset to offset + length of a buffer. */
public record GpuBufferSlice(GpuBuffer buffer, int offset, int length) {
}
