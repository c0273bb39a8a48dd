// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(null);
    /**
     * One fluid serves source and flow, unlike the game's FLOWING_WATER.
     */
    public static final FlowingFluid WATER = new FlowingFluid(FluidTags.WATER);
    public static final FlowingFluid LAVA = new FlowingFluid(FluidTags.LAVA);

    private Fluids() {
    }
}
