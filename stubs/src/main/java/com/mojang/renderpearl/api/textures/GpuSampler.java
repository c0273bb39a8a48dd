// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package com.mojang.renderpearl.api.textures;

/** Sampling clamped to the edge with the given filter. */
public record GpuSampler(FilterMode filter) {
}
