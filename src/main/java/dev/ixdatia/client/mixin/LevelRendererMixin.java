/*
 * Hooks the level renderer at two points. After drawTerrain, the paint on blocks is drawn into the
 * same terrain pass. Each entity submit in submitEntities is routed through
 * PaintRenderer.captureEntity, together with the entity's id and yaw taken from its render state,
 * and the original submit is passed along as a callback.
 */
package dev.ixdatia.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.commands.RenderPass;

import dev.ixdatia.client.PaintEntityIdentity;
import dev.ixdatia.client.PaintRenderer;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
abstract class LevelRendererMixin {
    /**
     * The opaque block paint goes into the terrain pass after the terrain, while that pass is
     * still open.
     */
    @Inject(method = "drawTerrain", at = @At("TAIL"))
    private void ixdaTia$drawOpaque(GameRenderer renderer, RenderPass pass, CallbackInfo callback) {
        // Injected at TAIL, so the terrain has already been drawn into this pass when the paint is
        // added.
        PaintRenderer.drawOpaque(renderer, pass);
    }

    /**
     * Wraps each entity's submit so the model geometry it submits is captured for its worn paint.
     * x, y and z are already relative to the camera.
     */
    @Redirect(method = "submitEntities", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/entity/EntityRenderDispatcher;submit(Lnet/minecraft/client/renderer/entity/state/EntityRenderState;DDDLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;)V"))
    private void ixdaTia$captureEntity(EntityRenderDispatcher dispatcher, EntityRenderState state, double x, double y,
            double z, PoseStack pose, SubmitNodeCollector collector) {
        // The cast requires every render state that reaches this call to implement
        // PaintEntityIdentity; any other state throws ClassCastException.
        PaintEntityIdentity identity = (PaintEntityIdentity) state;
        // The original dispatcher submit only happens if captureEntity runs the lambda it is
        // given.
        PaintRenderer.captureEntity(state, identity.ixdaTia$id(), identity.ixdaTia$yaw(), x, y, z,
                () -> dispatcher.submit(state, x, y, z, pose, collector));
    }
}
