// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.nbt;

import java.io.IOException;

/** Counts the bytes a read takes and stops it past the quota. */
public final class NbtAccounter {
    private final long quota;
    private long usage;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public void accountBytes(long bytes) throws IOException {
        usage += bytes;
        // This throws a checked IOException; the game throws an unchecked NbtAccounterException
        // and also caps how deep tags may nest.
        if (usage > quota) throw new IOException("NBT data is larger than " + quota + " bytes");
    }
}
