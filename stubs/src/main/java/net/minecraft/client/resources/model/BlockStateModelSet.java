// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Each state drawn as a model gets the faces of its shape boxes; a face on the block's side is
 * hidden with that side. Other states get an empty model.
 */
public final class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> models = new HashMap<>();

    public BlockStateModel get(BlockState state) {
        return models.computeIfAbsent(state, BlockStateModelSet::build);
    }

    private static BlockStateModel build(BlockState state) {
        if (state.getRenderShape() != RenderShape.MODEL) return new BlockStateModel(List.of());
        Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
        List<BakedQuad> unculled = new ArrayList<>();
        state.getBlock().shape().forAllBoxes((x0, y0, z0, x1, y1, z1) -> {
            BakedQuad[] faces = BakedQuad.box((float) x0, (float) y0, (float) z0, (float) x1, (float) y1, (float) z1);
            // Face bounds in Direction order; a face lies on the block's side at 0 for even, 1 for odd sides.
            double[] bounds = {y0, y1, z0, z1, x0, x1};
            for (Direction side : Direction.values()) {
                BakedQuad face = faces[side.ordinal()];
                if (bounds[side.ordinal()] == (side.ordinal() & 1)) culled.computeIfAbsent(side, s -> new ArrayList<>()).add(face);
                else unculled.add(face);
            }
        });
        return new BlockStateModel(List.of(new BlockStateModelPart(culled, unculled)));
    }
}
