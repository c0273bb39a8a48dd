// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** Whether the player's client takes this payload type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // Checks this JVM's client receiver table, whereas Fabric checks the channels that the
        // player's client announced.
        return player.connection != null && ClientPlayNetworking.hasReceiver(type.id());
    }

    /** Encodes the payload with its registered codec and hands the bytes to the player's client. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        PayloadTypeRegistry.clientboundPlay().codec(payload.type().id()).encode(buf, payload);
        player.connection.receive(payload.type().id(), buf);
    }
}
