// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.level.block;

/** A block's sound group; the stand-in plays no audio, so only identity matters. */
public final class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType WOOL = new SoundType();
    public static final SoundType CROP = new SoundType();
    public static final SoundType WET_GRASS = new SoundType();
    public static final SoundType VINE = new SoundType();
    public static final SoundType WOOD = new SoundType();
    public static final SoundType NETHER_WOOD = new SoundType();
    public static final SoundType BAMBOO_WOOD = new SoundType();
    public static final SoundType CHERRY_WOOD = new SoundType();
    public static final SoundType SNOW = new SoundType();
    public static final SoundType GRAVEL = new SoundType();
    public static final SoundType MUD = new SoundType();
    public static final SoundType GLASS = new SoundType();
    public static final SoundType METAL = new SoundType();
    public static final SoundType COPPER = new SoundType();
    public static final SoundType SLIME_BLOCK = new SoundType();
    public static final SoundType HONEY_BLOCK = new SoundType();

    /**
     * The game's constructor takes a volume, a pitch and five sound events, none of which this
     * stub holds.
     */
    private SoundType() {
    }
}
