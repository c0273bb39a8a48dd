// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** Who a shape is asked for; the stand-in's shapes do not depend on it. */
public record CollisionContext(Entity entity) {
    /**
     * The game's CollisionContext is an interface.
     */
    public static CollisionContext of(Entity entity) {
        return new CollisionContext(entity);
    }
}
