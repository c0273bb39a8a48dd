// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;

/** The game client: its level and player, and tasks queued for its thread. */
public class Minecraft {
    private static Minecraft instance;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    public ClientLevel level;
    public LocalPlayer player;
    private final GameRenderer gameRenderer = new GameRenderer();
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager(textureManager);
    private final LevelRenderer levelRenderer = new LevelRenderer(this);

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Runs the task on the client thread at its next tick. */
    public void execute(Runnable task) {
        // Always deferred to the next tick(), whereas the game's execute can run the task at once
        // when called on the client thread.
        tasks.add(task);
    }

    public void tick() {
        // Listeners run before the queued tasks here, whereas the game runs queued tasks in its
        // frame loop before the tick and its start event.
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        while (!tasks.isEmpty()) tasks.poll().run();
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    /** Compiles the registered pipelines, then tells the started listeners. */
    public void start() {
        RenderPipelines.precompile();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(this);
    }

    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
    }

    /** Renders one frame of the level from the player's eyes; returns the draws it made, in order. */
    public List<RenderPass.Draw> renderFrame(float partialTick) {
        List<RenderPass.Draw> draws = RenderSystem.getDevice().draws();
        int first = draws.size();
        levelRenderer.renderLevel(gameRenderer, partialTick);
        return List.copyOf(draws.subList(first, draws.size()));
    }
}
