// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.UUID;

public final class UUIDUtil {
    /**
     * A UUID is encoded as its text here; the game's codec uses an array of four ints.
     */
    public static final Codec<UUID> CODEC = Codec.of(UUID::toString, data -> UUID.fromString((String) data));

    private UUIDUtil() {
    }
}
