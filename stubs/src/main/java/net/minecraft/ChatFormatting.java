// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only GRAY exists here, whereas Minecraft's enum has every formatting code.
     */
    GRAY
}
