// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    public static int blockToSectionCoord(int coordinate) {
        return coordinate >> 4;
    }
}
