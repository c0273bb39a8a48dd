// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.core.particles;

/**
 * Scale is kept as given here; the game clamps it to between 0.01 and 4.
 */
public record DustParticleOptions(int color, float scale) implements ParticleOptions {
}
