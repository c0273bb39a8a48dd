/*
 * Reports block state changes on a server level to PaintStore, passing the level, the position,
 * and the states before and after.
 */
package dev.ixdatia.mixin;

import dev.ixdatia.PaintStore;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
abstract class ServerWorldMixin {
    /**
     * This runs at HEAD of the point-of-interest update, so PaintStore is called before vanilla's
     * handling, whether or not a point of interest changes.
     */
    @Inject(method = "updatePOIOnBlockStateChange", at = @At("HEAD"))
    private void ixdaTiaOnBlockChanged(BlockPos pos, BlockState oldState, BlockState newState, CallbackInfo callback) {
        PaintStore.blockChanged((ServerLevel) (Object) this, pos, oldState, newState);
    }
}
