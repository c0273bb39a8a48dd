// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.item.component;

/** Which tooltip parts are hidden; the stand-in hides none. */
public record TooltipDisplay(boolean hideTooltip) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false);
}
