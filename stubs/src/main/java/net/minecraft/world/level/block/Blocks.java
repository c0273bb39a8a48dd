// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;

public final class Blocks {
    public static final Block AIR = register("air", new Block.Properties().shape(Shapes.empty()));
    public static final Block STONE = register("stone", new Block.Properties());
    public static final Block OAK_PLANKS = register("oak_planks", new Block.Properties().sound(SoundType.WOOD).tags(BlockTags.PLANKS));
    public static final Block WHITE_WOOL = register("white_wool", new Block.Properties().sound(SoundType.WOOL).tags(BlockTags.WOOL));
    /**
     * Sand keeps the default stone sound here; the game gives it the sand sound group, which this
     * stub lacks.
     */
    public static final Block SAND = register("sand", new Block.Properties().tags(BlockTags.SAND));
    public static final Block GLASS = register("glass", new Block.Properties().sound(SoundType.GLASS));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block.Properties().sound(SoundType.WET_GRASS).tags(BlockTags.LEAVES));
    public static final Block CHEST = register("chest", new Block.Properties().sound(SoundType.WOOD).shape(Shapes.box(0.0625, 0, 0.0625, 0.9375, 0.875, 0.9375)).blockEntity());
    public static final Block WATER = register("water", new Block.Properties().liquid(Fluids.WATER));
    public static final Block LAVA = register("lava", new Block.Properties().liquid(Fluids.LAVA));

    private Blocks() {
    }

    private static Block register(String name, Block.Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), new Block(properties));
    }
}
