// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A kind of block; its states differ by one whole-number value (for a liquid, its level). */
public class Block {
    final Properties properties;
    /**
     * States are keyed by one integer and made on first request, not built from declared
     * properties as in the game.
     */
    private final Map<Integer, BlockState> states = new HashMap<>();

    public Block(Properties properties) {
        this.properties = properties;
    }

    public BlockState defaultBlockState() {
        return state(0);
    }

    public BlockState state(int value) {
        return states.computeIfAbsent(value, v -> new BlockState(this, v));
    }

    public SoundType soundType() {
        return properties.sound;
    }

    public VoxelShape shape() {
        return properties.shape;
    }

    public boolean hasTag(TagKey<Block> tag) {
        return properties.tags.contains(tag);
    }

    public Fluid fluid() {
        return properties.fluid;
    }

    public boolean hasBlockEntity() {
        return properties.blockEntity;
    }

    public RenderShape renderShape() {
        return properties.renderShape;
    }

    /** A face is drawn unless the neighbour covers it with a full opaque block. */
    public static boolean shouldRenderFace(BlockState state, BlockState neighbor, Direction side) {
        return !neighbor.isSolidRender();
    }

    public static final class Properties {
        SoundType sound = SoundType.STONE;
        VoxelShape shape = Shapes.block();
        Set<TagKey<Block>> tags = Set.of();
        Fluid fluid;
        boolean blockEntity;
        RenderShape renderShape = RenderShape.MODEL;

        public Properties sound(SoundType sound) {
            this.sound = sound;
            return this;
        }

        public Properties shape(VoxelShape shape) {
            this.shape = shape;
            return this;
        }

        @SafeVarargs
        public final Properties tags(TagKey<Block>... tags) {
            this.tags = Set.of(tags);
            return this;
        }

        /** A liquid block: no shape, invisible as a model, holding the fluid. */
        public Properties liquid(Fluid fluid) {
            this.fluid = fluid;
            this.shape = Shapes.empty();
            this.renderShape = RenderShape.INVISIBLE;
            return this;
        }

        /** A block entity drawn by its own renderer rather than a block model. */
        public Properties blockEntity() {
            this.blockEntity = true;
            this.renderShape = RenderShape.INVISIBLE;
            return this;
        }
    }
}
