// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.nbt;

/** A CompoundTag or a ListTag; single values sit inside them as numbers and strings. */
public interface Tag {
    /** A deep copy. */
    Tag copy();
}
