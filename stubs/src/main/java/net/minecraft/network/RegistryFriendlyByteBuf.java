// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * This buffer holds no registry access, unlike the game's.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
