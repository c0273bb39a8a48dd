// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.util.RandomSource;

/** A block state's model: one variant, so the random source picks nothing. */
public final class BlockStateModel {
    private final List<BlockStateModelPart> parts;

    public BlockStateModel(List<BlockStateModelPart> parts) {
        this.parts = parts;
    }

    public void collectParts(RandomSource random, List<BlockStateModelPart> into) {
        into.addAll(parts);
    }

    /** No stand-in block has a translucent or other flagged material. */
    public boolean hasMaterialFlag(int flag) {
        return false;
    }
}
