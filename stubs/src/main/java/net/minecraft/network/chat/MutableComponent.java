// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.network.chat;

import java.util.IllegalFormatException;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private final String text;
    private final Object[] args;
    private final boolean translatable;

    MutableComponent(String text, Object[] args, boolean translatable) {
        this.text = text;
        this.args = args;
        this.translatable = translatable;
    }

    /** The stand-in shows text without formatting. */
    public MutableComponent withStyle(ChatFormatting formatting) {
        // Formatting is ignored here, while the game's withStyle applies it to this component's
        // style before returning it.
        return this;
    }

    @Override
    public String getString() {
        if (!translatable) return text;
        String pattern = Language.getInstance().getOrDefault(text);
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) resolved[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        try {
            return String.format(pattern, resolved);
        } catch (IllegalFormatException exception) {
            return pattern;
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}
