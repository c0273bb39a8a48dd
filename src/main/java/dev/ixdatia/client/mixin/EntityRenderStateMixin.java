/*
 * Gives every EntityRenderState an entity UUID and yaw through PaintEntityIdentity. Until they are
 * set, they read as null and 0, and afterwards a state keeps whatever was last written.
 */
package dev.ixdatia.client.mixin;

import dev.ixdatia.client.PaintEntityIdentity;

import java.util.UUID;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(EntityRenderState.class)
abstract class EntityRenderStateMixin implements PaintEntityIdentity {
    @Unique
    private UUID ixdaTia$entityId;

    @Unique
    private float ixdaTia$entityYaw;

    @Override
    public void ixdaTia$setIdentity(UUID id, float yaw) {
        ixdaTia$entityId = id;
        ixdaTia$entityYaw = yaw;
    }

    @Override
    public UUID ixdaTia$id() {
        return ixdaTia$entityId;
    }

    @Override
    public float ixdaTia$yaw() {
        return ixdaTia$entityYaw;
    }
}
