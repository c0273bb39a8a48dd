// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final int value;

    public BlockState(Block block, int value) {
        this.block = block;
        this.value = value;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.hasTag(tag);
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return block.shape();
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return block.shape();
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return block.shape();
    }

    /** A liquid's value is its level: 0 a source, 1 to 7 ever shallower flow, 8 and up falling. */
    public FluidState getFluidState() {
        if (block.fluid() == null) return FluidState.EMPTY;
        return new FluidState(block.fluid(), value == 0 || value >= 8 ? 8 : 8 - value, value >= 8);
    }

    public SoundType getSoundType() {
        return block.soundType();
    }

    public boolean isSolid() {
        return !block.shape().isEmpty();
    }

    public boolean isSolidRender() {
        // The game decides this from the occlusion shape; here the sound group and the leaves tag
        // are checked instead.
        return block.shape() == Shapes.block() && block.soundType() != SoundType.GLASS && block.renderShape() == RenderShape.MODEL && !block.hasTag(BlockTags.LEAVES);
    }

    public boolean hasBlockEntity() {
        return block.hasBlockEntity();
    }

    public RenderShape getRenderShape() {
        return block.renderShape();
    }

    public Vec3 getOffset(BlockPos pos) {
        // Always zero, unlike the game, which shifts blocks such as flowers and grass by a
        // per-position amount.
        return Vec3.ZERO;
    }

    public long getSeed(BlockPos pos) {
        return pos.asLong() * 31L + value;
    }

    @Override
    public String toString() {
        return block + "[" + value + "]";
    }
}
