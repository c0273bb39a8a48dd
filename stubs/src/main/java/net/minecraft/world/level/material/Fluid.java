// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final TagKey<Fluid> tag;

    public Fluid(TagKey<Fluid> tag) {
        this.tag = tag;
    }

    public boolean isSame(Fluid other) {
        return this == other;
    }

    public boolean is(TagKey<Fluid> other) {
        return tag != null && tag.equals(other);
    }
}
