/*
 * Keeps the client's copy of paint marks sent by the server, grouped by target and keyed by mark
 * id, and feeds them to PaintRenderer each frame. Update packets for another dimension are
 * ignored, and accepted ones either drop a target, replace its marks or merge changes. Any change
 * of level or player object, including a disconnect, wipes every mark and the renderer's state.
 */
package dev.ixdatia.client;

import dev.ixdatia.PaintMark;
import dev.ixdatia.PaintPackets;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public final class IxdaTiaClient implements ClientModInitializer {
    /**
     * Each target's marks sit in a LinkedHashMap, so they iterate in insertion order within that
     * target, while the targets themselves follow HashMap order.
     */
    private final Map<PaintPackets.Target, Map<Long, PaintMark>> buckets = new HashMap<>();
    /**
     * This is a live view, not a copy: each iteration streams the buckets as they are at that
     * moment, so the renderer sees every update applied since the last frame.
     */
    private final Iterable<PaintMark> marks = () -> buckets.values().stream()
            .flatMap(bucket -> bucket.values().stream()).iterator();
    /**
     * The last level and player seen, used only by setContext to notice a switch.
     */
    private ClientLevel world;
    private LocalPlayer player;

    @Override
    public void onInitializeClient() {
        PaintRenderer.initialize();
        PaintItemTint.register();

        // A disconnect is handed to the client thread, and passing nulls always differs from a
        // live context, so marks are cleared.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                client.execute(() -> setContext(null, null)));
        // Checked every tick, so joining a new level or getting a new player object also clears
        // the marks.
        ClientTickEvents.START_CLIENT_TICK.register(client ->
                setContext(client.level, client.player));
        // The renderer is driven through three phases per frame: extraction end, before the render
        // pass, and end of the main pass.
        LevelExtractionEvents.END_EXTRACTION.register(context ->
                PaintRenderer.beginFrame(context, marks));
        LevelRenderEvents.BEFORE_RENDER_PASS.register(context -> PaintRenderer.stageFrame());
        LevelRenderEvents.END_MAIN.register(context -> PaintRenderer.finishFrame(context.gameRenderer()));
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> PaintRenderer.close());

        ClientPlayNetworking.registerGlobalReceiver(PaintPackets.UPDATE, (update, context) -> {
            Minecraft client = context.client();
            // An update tagged with a different dimension than the current level is dropped
            // without touching stored marks.
            if (client.level == null || !client.level.dimension().identifier().equals(update.dimension())) {
                return;
            }
            // The context is synced before applying, so a level switch clears the old marks first;
            // otherwise the next tick would wipe this update.
            setContext(client.level, client.player);
            apply(update);
        });
    }

    private void apply(PaintPackets.Update update) {
        // A DROP forgets the target, a SNAPSHOT replaces its marks, anything else merges changes
        if (update.operation() == PaintPackets.DROP) {
            buckets.remove(update.target());
            return;
        }
        // A SNAPSHOT or merge for an unknown target starts it with an empty bucket.
        Map<Long, PaintMark> bucket = buckets.computeIfAbsent(update.target(), ignored -> new LinkedHashMap<>());
        if (update.operation() == PaintPackets.SNAPSHOT) {
            bucket.clear();
        }
        for (PaintPackets.Change change : update.changes()) {
            // A null mark deletes the id. Changes apply in order, so (id 5, mark) then (id 5,
            // null) leaves id 5 absent.
            if (change.mark() == null) {
                bucket.remove(change.id());
            } else {
                bucket.put(change.id(), change.mark());
            }
        }
    }

    private void setContext(ClientLevel current, LocalPlayer currentPlayer) {
        // This compares references, so only a different object triggers the clear.
        if (world != current || player != currentPlayer) {
            world = current;
            player = currentPlayer;
            buckets.clear();
            PaintRenderer.clear();
        }
    }
}
