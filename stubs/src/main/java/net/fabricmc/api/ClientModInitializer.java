// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
