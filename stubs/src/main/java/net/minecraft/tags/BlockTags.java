// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> WOOL = tag("wool");
    public static final TagKey<Block> WOOL_CARPETS = tag("wool_carpets");
    public static final TagKey<Block> LEAVES = tag("leaves");
    public static final TagKey<Block> FLOWERS = tag("flowers");
    public static final TagKey<Block> LOGS = tag("logs");
    public static final TagKey<Block> PLANKS = tag("planks");
    public static final TagKey<Block> SAND = tag("sand");
    public static final TagKey<Block> DIRT = tag("dirt");
    public static final TagKey<Block> ICE = tag("ice");

    private BlockTags() {
    }

    private static TagKey<Block> tag(String name) {
        return new TagKey<>(Identifier.withDefaultNamespace(name));
    }
}
