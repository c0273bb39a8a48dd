// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    private final Entity entity;

    public EntityHitResult(Entity entity, Vec3 location) {
        super(location);
        // No getEntity exists here, unlike the game.
        this.entity = entity;
    }

    @Override
    public Type getType() {
        return Type.ENTITY;
    }
}
