/*
 * After each entity render state is extracted, it is tagged with the entity's UUID and its yaw,
 * interpolated by the frame's partial tick. This lets later paint code tell which entity a state
 * came from.
 */
package dev.ixdatia.client.mixin;

import dev.ixdatia.client.PaintEntityIdentity;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityRenderDispatcher.class)
abstract class EntityExtractionMixin {
    /**
     * This runs at RETURN so the state object exists. The cast works because
     * EntityRenderStateMixin adds PaintEntityIdentity to every EntityRenderState.
     */
    @Inject(method = "extractEntity", at = @At("RETURN"))
    private void ixdaTia$rememberIdentity(Entity entity, float delta,
            CallbackInfoReturnable<EntityRenderState> callback) {
        ((PaintEntityIdentity) callback.getReturnValue()).ixdaTia$setIdentity(entity.getUUID(), entity.getYRot(delta));
    }
}
