// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

/** Fluid in a block: its kind, its amount from 1 to 8, and whether it falls. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(Fluids.EMPTY, 0, false);
    private static final Direction[] SIDES = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};

    private final Fluid type;
    private final int amount;
    private final boolean falling;

    public FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public Fluid getType() {
        return type;
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }

    public float getOwnHeight() {
        return amount / 9.0F;
    }

    /** Full when the same fluid lies above, else the amount's height. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        return type.isSame(level.getFluidState(pos.above()).getType()) ? 1.0F : getOwnHeight();
    }

    /** The horizontal direction in which the surface falls away, toward lower or open neighbours. */
    public Vec3 getFlow(BlockGetter level, BlockPos pos) {
        if (isEmpty()) return Vec3.ZERO;
        double x = 0.0;
        double z = 0.0;
        float own = getOwnHeight();
        for (Direction side : SIDES) {
            BlockPos next = pos.relative(side);
            FluidState neighbour = level.getFluidState(next);
            float drop;
            if (type.isSame(neighbour.getType())) drop = own - neighbour.getOwnHeight();
            else if (level.getBlockState(next).isSolid()) continue;
            else drop = own;
            x += side.getStepX() * drop;
            z += side.getStepZ() * drop;
        }
        // Here y is always 0; the game turns a falling fluid beside a solid side downward.
        return new Vec3(x, 0.0, z).normalize();
    }

    public boolean hasProperty(Property<?> property) {
        // The game's flowing water and lava also have a level property, which is absent here.
        return property == FlowingFluid.FALLING && type instanceof FlowingFluid;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!hasProperty(property)) throw new IllegalArgumentException("No property " + property.getName());
        return (T) Boolean.valueOf(falling);
    }
}
