// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.network.chat;

public interface Component {
    /** The text as the player reads it, translations resolved. */
    String getString();

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args, true);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, new Object[0], false);
    }
}
