// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

/** Quads on a side of the block, hidden when that side is covered, and quads never hidden. */
public final class BlockStateModelPart {
    private final Map<Direction, List<BakedQuad>> culled;
    private final List<BakedQuad> unculled;

    public BlockStateModelPart(Map<Direction, List<BakedQuad>> culled, List<BakedQuad> unculled) {
        this.culled = culled;
        this.unculled = unculled;
    }

    /** A null side gives the quads never hidden. */
    public List<BakedQuad> getQuads(Direction side) {
        return side == null ? unculled : culled.getOrDefault(side, List.of());
    }
}
