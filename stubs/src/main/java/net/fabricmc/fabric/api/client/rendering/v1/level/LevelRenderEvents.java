// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    /** Before the first pass of the level opens. */
    public static final Event<BeforeRenderPass> BEFORE_RENDER_PASS = new Event<>(listeners -> context -> listeners.forEach(l -> l.beforeRenderPass(context)));
    /** After everything of the level's main pass was drawn. */
    public static final Event<EndMain> END_MAIN = new Event<>(listeners -> context -> listeners.forEach(l -> l.endMain(context)));

    private LevelRenderEvents() {
    }

    public interface BeforeRenderPass {
        void beforeRenderPass(LevelRenderContext context);
    }

    public interface EndMain {
        void endMain(LevelRenderContext context);
    }
}
