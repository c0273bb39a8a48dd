// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelExtractionEvents {
    /** After the frame's camera and entities were extracted. */
    public static final Event<EndExtraction> END_EXTRACTION = new Event<>(listeners -> context -> listeners.forEach(l -> l.endExtraction(context)));

    private LevelExtractionEvents() {
    }

    public interface EndExtraction {
        void endExtraction(LevelExtractionContext context);
    }
}
