// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public class Item {
    private final ResourceKey<Item> id;

    public Item(Properties properties) {
        this.id = Objects.requireNonNull(properties.id, "Item id not set");
    }

    public ResourceKey<Item> id() {
        return id;
    }

    public String getDescriptionId() {
        // Slashes in the path are kept; the game turns them into dots.
        return "item." + id.identifier().getNamespace() + "." + id.identifier().getPath();
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return 0;
    }

    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remainingUseTicks) {
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
    }

    public static class Properties {
        ResourceKey<Item> id;
        int maxStackSize = 64;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int size) {
            // Stored but never read, so stacks here have no size limit.
            this.maxStackSize = size;
            return this;
        }
    }

    /** Where a tooltip is shown; the stand-in's tooltips need nothing from it. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }
}
