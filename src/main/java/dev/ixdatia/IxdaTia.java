/*
 * Registers the mod's content and hooks at startup: the paint update payload type, the two spray
 * cans, the cleaning cloth, the spray sound and a creative tab, all under the spray_paint
 * namespace. It then wires server events. Block and entity clicks are routed to the held tool's
 * own use. Each level's end tick advances SprayPhysics and then that level's PaintStore. Dimension
 * changes and entity unloads are passed to PaintStore.
 */
package dev.ixdatia;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Spray Paint mod entry point: registers the items, sound, creative tab, payload and server events.
 */
public final class IxdaTia implements ModInitializer {

    /**
     * Created at class load; each constructor fixes its item id path, which must match the path
     * used when registering it below.
     */
    public static final SprayCanItem SPRAY_CAN = new SprayCanItem(false);
    public static final SprayCanItem REFRACTIVE_SPRAY_CAN = new SprayCanItem(true);
    public static final Item CLEANING_CLOTH = new CleaningClothItem();

    /**
     * Variable-range sound, so how far it carries follows the volume passed when it is played.
     */
    static final SoundEvent SPRAY_SOUND = SoundEvent.createVariableRangeEvent(id("spray"));

    @Override
    public void onInitialize() {
        // Registers the play-phase server-to-client payload type with its codec, so Update packets
        // can be encoded and decoded.
        PayloadTypeRegistry.clientboundPlay().register(PaintPackets.UPDATE, PaintPackets.Update.CODEC);

        Registry.register(BuiltInRegistries.ITEM, id("spray_can"), SPRAY_CAN);
        Registry.register(BuiltInRegistries.ITEM, id("refractive_spray_can"), REFRACTIVE_SPRAY_CAN);
        Registry.register(BuiltInRegistries.ITEM, id("cleaning_cloth"), CLEANING_CLOTH);
        Registry.register(BuiltInRegistries.SOUND_EVENT, id("spray"), SPRAY_SOUND);

        CreativeModeTab tools = FabricCreativeModeTab.builder()
            .title(Component.translatable("itemGroup.spray_paint.tools"))
            .icon(SPRAY_CAN::getDefaultInstance)
            .displayItems((context, entries) -> {
                // One standard can per dye colour, each carrying that colour in its custom data;
                // the refractive can and the cloth are added as plain items after them.
                for (DyeColor color : DyeColor.values()) entries.accept(SPRAY_CAN.withColor(color));
                entries.accept(REFRACTIVE_SPRAY_CAN);
                entries.accept(CLEANING_CLOTH);
            })
            .build();
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, id("tools"), tools);

        // Clicks on blocks and entities with a can or cloth go to the item's own use first.
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> useTool(player, world, hand));
        // Same routing for entity clicks; the entity and hit result are ignored, so the outcome
        // depends only on the held item.
        UseEntityCallback.EVENT.register(
            (player, world, hand, entity, hit) -> useTool(player, world, hand));

        // Runs once per server level at the end of its tick: spray physics first, then the paint
        // store for that same level.
        ServerTickEvents.END_LEVEL_TICK.register(world -> {
            SprayPhysics.tick(world);
            PaintStore.get(world).tick(world);
        });
        // Move worn marks along when an entity changes dimension.
        ServerEntityLevelChangeEvents.AFTER_ENTITY_CHANGE_LEVEL.register(
            (original, entity, origin, destination) -> PaintStore.transferEntity(entity, origin, destination));
        // Players changing dimension come through a separate event with their own handler.
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register(PaintStore::transferPlayer);
        // Entities unloading from a level are reported to the store.
        ServerEntityEvents.ENTITY_UNLOAD.register(PaintStore::entityUnloaded);
    }

    /**
     * Uses the held can or cloth; returns PASS for any other item so normal interaction goes on.
     */
    private static InteractionResult useTool(Player player, Level world, InteractionHand hand) {
        // Returning PASS for any other item leaves the rest of the callback chain and vanilla
        // handling untouched.
        Item held = player.getItemInHand(hand).getItem();
        if (!(held instanceof SprayCanItem) && held != CLEANING_CLOTH) return InteractionResult.PASS;
        // Dispatches to the item's own use, for example SprayCanItem.use, which starts continuous
        // spraying or handles sneak adjustments; a non-PASS result ends the callback.
        InteractionResult result = held.use(world, player, hand);
        // On the client, report a consumed use as a success.
        return world.isClientSide() && result == InteractionResult.CONSUME
            ? InteractionResult.SUCCESS
            : result;
    }

    /**
     * Builds ids in the spray_paint namespace, for example id("spray") gives spray_paint:spray.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("spray_paint", path);
    }
}
