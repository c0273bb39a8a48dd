// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, MODEL
}
