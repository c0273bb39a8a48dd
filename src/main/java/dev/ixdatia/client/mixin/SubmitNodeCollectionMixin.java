/*
 * Before SubmitNodeCollection handles a model or custom-geometry submission, passes its arguments
 * to PaintRenderer. PaintRenderer therefore sees each submission with the same pose, render type,
 * light, overlay, color and UV mapping.
 */
package dev.ixdatia.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ixdatia.client.PaintRenderer;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.UvMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SubmitNodeCollection.class)
abstract class SubmitNodeCollectionMixin {
    /**
     * At HEAD the pose stack is exactly as submitted. The outline value is not forwarded.
     */
    @Inject(method = "submitModel", at = @At("HEAD"))
    private <S> void ixdaTia$recordModel(Model<? super S> model, S state, PoseStack pose, RenderType layer,
            int light, int overlay, int color, UvMapping uvMapping, int outline, CallbackInfo callback) {
        PaintRenderer.recordModel(model, state, pose, layer, light, overlay, color, uvMapping);
    }

    /**
     * Custom geometry carries only pose, render type and the renderer callback, so only these are
     * recorded.
     */
    @Inject(method = "submitCustomGeometry", at = @At("HEAD"))
    private void ixdaTia$recordGeometry(PoseStack pose, RenderType layer,
            SubmitNodeCollector.CustomGeometryRenderer renderer, CallbackInfo callback) {
        PaintRenderer.recordGeometry(pose, layer, renderer);
    }
}
