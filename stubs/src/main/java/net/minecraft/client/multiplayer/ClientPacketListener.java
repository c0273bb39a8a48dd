// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The client's end of its connection to the server. */
public class ClientPacketListener {
    private final Minecraft client;
    private final List<CustomPacketPayload> received = new ArrayList<>();

    public ClientPacketListener(Minecraft client) {
        this.client = client;
    }

    /** Decodes a payload with its registered codec and hands it to the receiver for its type. */
    public void receive(Identifier type, RegistryFriendlyByteBuf buf) {
        CustomPacketPayload payload = PayloadTypeRegistry.clientboundPlay().<CustomPacketPayload>codec(type).decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException("Payload " + type + " left " + buf.readableBytes() + " bytes unread");
        received.add(payload);
        ClientPlayNetworking.receiver(type).receive(payload, () -> client);
    }

    /** Every payload received so far, oldest first. */
    public List<CustomPacketPayload> receivedPayloads() {
        return received;
    }

    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, client);
    }
}
