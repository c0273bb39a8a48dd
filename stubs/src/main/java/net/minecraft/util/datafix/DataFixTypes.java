// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.util.datafix;

/** Kinds of data that the game upgrades between versions; the stand-in upgrades nothing. */
public enum DataFixTypes {
}
