// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.level.block.state.properties;

public class Property<T extends Comparable<T>> {
    private final String name;

    public Property(String name) {
        // The game's constructor also takes the value class.
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
