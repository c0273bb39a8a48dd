/*
 * An item that, on the server, traces from the player out to the player's block interaction range
 * and wipes the paint at the spot it hits. The client does no work and only reports the use.
 */
package dev.ixdatia;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Use wipes the paint off what the player aims at, within the player's block reach.
 */
public final class CleaningClothItem extends Item {

    CleaningClothItem() {
        super(new Item.Properties()
            .setId(ResourceKey.create(Registries.ITEM, IxdaTia.id("cleaning_cloth"))));
    }

    @Override
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        // Spectators clean nothing, as they spray nothing.
        if (player.isSpectator()) return InteractionResult.PASS;
        // Only the server cleans; the client just reports success.
        if (world instanceof ServerLevel level && player instanceof ServerPlayer painter) {
            // trace returns null when nothing lies within reach, and then nothing is cleaned.
            SprayPhysics.Impact hit = SprayPhysics.trace(level, painter, painter.blockInteractionRange());
            if (hit != null) PaintStore.clean(level, painter, hit);
        }
        // The result depends only on the side, so a miss is reported the same way as a hit.
        return world.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }
}
