// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * Holds no fixed range, unlike the game's record.
 */
public record SoundEvent(Identifier location) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location);
    }
}
