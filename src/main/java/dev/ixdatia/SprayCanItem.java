/*
 * Implements the spray can item in a standard and a refractive variant. A plain use starts
 * continuous item use; while it is held, the server emits spray through SprayPhysics each tick
 * with the can's colour and nozzle, and plays the spray sound at intervals. Sneak-use is handled
 * on the server only: the standard can in the main hand with a dye in the offhand takes that
 * colour, and every other sneak-use cycles the nozzle. Colour and nozzle are read back from custom
 * data whenever needed, with red and nozzle 1 as defaults.
 */
package dev.ixdatia;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Hold use to spray; sneak+use swaps the nozzle, or with a dye in the offhand recolours the can
 * (same-color dye is left alone). The refractive can ignores dye. Colour and nozzle live in the
 * stack's custom data.
 */
public final class SprayCanItem extends Item {

    private static final String COLOR = "PaintColor";
    private static final String NOZZLE = "Nozzle";
    /**
     * Number of ticks a single use may last; onUseTick counts elapsed ticks from this value.
     */
    private static final int USE_DURATION = 72000;
    /**
     * Mist colour the refractive can sprays in place of a dye colour.
     */
    private static final int REFRACTIVE_MIST_COLOR = 0xC9E9FA;

    private final boolean refractive;

    /**
     * Package-private; the id path for each variant is fixed here and must match its registration.
     */
    SprayCanItem(boolean refractive) {
        super(new Item.Properties()
            .setId(ResourceKey.create(Registries.ITEM, IxdaTia.id(refractive ? "refractive_spray_can" : "spray_can")))
            .stacksTo(1));
        this.refractive = refractive;
    }

    /**
     * Starts from the default stack and writes the dye's name under PaintColor.
     */
    public ItemStack withColor(DyeColor color) {
        ItemStack stack = getDefaultInstance();
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(COLOR, color.getName()));
        return stack;
    }

    public static DyeColor colorOf(ItemStack stack) {
        // A missing or unrecognised colour name falls back to red.
        return DyeColor.byName(customData(stack).getStringOr(COLOR, DyeColor.RED.getName()), DyeColor.RED);
    }

    // Three nozzles; nozzle 1 is the default.
    private static int nozzleOf(ItemStack stack) {
        CompoundTag data = customData(stack);
        // floorMod keeps any stored value in 0..2, for example -1 maps to 2 and 4 maps to 1.
        return Math.floorMod(data.getIntOr(NOZZLE, 1), 3);
    }

    private static CompoundTag customData(ItemStack stack) {
        // Returns a copy, so changes to it do not reach the stack; edits go through
        // CustomData.update instead.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    @Override
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Spectators get PASS, so other handling still runs.
        if (player.isSpectator()) return InteractionResult.PASS;

        if (player.isShiftKeyDown()) {
            if (!world.isClientSide()) {
                ItemStack offhand = player.getOffhandItem();
                DyeColor dye = offhand.get(DataComponents.DYE);
                // Only the standard can, used from the main hand, takes dye from the offhand.
                if (!refractive && hand == InteractionHand.MAIN_HAND && dye != null) {
                    // Dye of the same colour changes nothing and is not consumed.
                    if (colorOf(stack) != dye) {
                        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(COLOR, dye.getName()));
                        // Players in creative build mode keep the dye.
                        if (!player.getAbilities().instabuild) offhand.shrink(1);
                    }
                } else {
                    // Cycles 1, 2, 0, 1 and so on; this branch is reached for the refractive can,
                    // for use from the offhand, or when no dye is in the offhand.
                    int nozzle = (nozzleOf(stack) + 1) % 3;
                    CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(NOZZLE, nozzle));
                }
                // Shown on every server-side sneak-use, even when nothing changed.
                player.sendOverlayMessage(status(stack));
            }
            // The client reports SUCCESS and the server CONSUME; no continuous use is started on
            // this path.
            return world.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
        }

        // Begins continuous use; onUseTick then runs each tick until the player releases or
        // USE_DURATION runs out.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return USE_DURATION;
    }

    @Override
    public void onUseTick(Level world, LivingEntity user, ItemStack stack, int remainingUseTicks) {
        // Spraying and sound happen only on the server and only for a server player.
        if (!(world instanceof ServerLevel level) || !(user instanceof ServerPlayer player)) return;
        // The standard can sprays its dye's firework colour; the refractive can uses the fixed
        // mist colour.
        int visual = refractive ? REFRACTIVE_MIST_COLOR : colorOf(stack).getFireworkColor();
        SprayPhysics.emit(level, player, visual, nozzleOf(stack), refractive);
        // Spray sound every fourth tick with a slightly varied pitch.
        if ((USE_DURATION - remainingUseTicks) % 4 == 0) {
            // Elapsed ticks are USE_DURATION minus the remaining ticks, so the sound plays
            // whenever that is a multiple of four, at a pitch from 0.96 to 1.04; the null player
            // lets the sprayer hear it too.
            world.playSound(null, player.getX(), player.getEyeY(), player.getZ(), IxdaTia.SPRAY_SOUND,
                SoundSource.PLAYERS, 0.42f, 0.96f + world.getRandom().nextFloat() * 0.08f);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        // Adds three grey lines: the current status, the spray hint, then the refraction or adjust
        // hint depending on the variant.
        tooltip.accept(status(stack).withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("spray_paint.tooltip.spray").withStyle(ChatFormatting.GRAY));
        tooltip.accept(
            Component.translatable(refractive ? "spray_paint.tooltip.refraction" : "spray_paint.tooltip.adjust")
                .withStyle(ChatFormatting.GRAY));
    }

    private MutableComponent status(ItemStack stack) {
        // The nozzle's name key is spray_paint.nozzle.0, .1 or .2.
        Component nozzle = Component.translatable("spray_paint.nozzle." + nozzleOf(stack));
        if (refractive)
            return Component.translatable("spray_paint.status.refraction", nozzle);
        // Uses vanilla dye item names for the colour, for example light_blue gives
        // item.minecraft.light_blue_dye.
        return Component.translatable(
            "spray_paint.status", Component.translatable("item.minecraft." + colorOf(stack).getName() + "_dye"),
            nozzle
        );
    }
}
