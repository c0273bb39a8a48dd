// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = new BooleanProperty("falling");

    public FlowingFluid(TagKey<Fluid> tag) {
        super(tag);
    }
}
