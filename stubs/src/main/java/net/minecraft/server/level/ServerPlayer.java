// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/** A player on the server; its connection, when set, leads to a client. */
public class ServerPlayer extends Player {
    public ClientPacketListener connection;

    /** Use pressed in the air. */
    public InteractionResult useItem(InteractionHand hand) {
        return getItemInHand(hand).getItem().use(level(), this, hand);
    }

    /** Use pressed on a block: the use-block listeners first, then the item's own use. */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(this, level(), hand, hit);
        // On PASS the item's use in the air runs straight away; the game tries the block's own
        // reaction and the item's use on that block first.
        return result != InteractionResult.PASS ? result : useItem(hand);
    }

    /** Use pressed on an entity: the use-entity listeners first, then the item's own use. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        EntityHitResult hit = new EntityHitResult(entity, entity.position());
        InteractionResult result = UseEntityCallback.EVENT.invoker().interact(this, level(), hand, entity, hit);
        return result != InteractionResult.PASS ? result : useItem(hand);
    }
}
