// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/** An entity with a body turned on its own, hands, and an item it may be using. */
public class LivingEntity extends Entity {
    public float yBodyRot;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private InteractionHand usedHand;
    private int useItemRemaining;

    public LivingEntity(float width, float height) {
        super(width, height);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    public ItemStack getOffhandItem() {
        return offHand;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty()) return;
        usedHand = hand;
        useItemRemaining = stack.getUseDuration(this);
    }

    /** Letting go of use. */
    public void releaseUsingItem() {
        // Only drops the hand; the game also calls the item's releaseUsing with the ticks left.
        usedHand = null;
    }

    /** While use is held, the item is told each tick how many ticks of use are left. */
    @Override
    public void tick() {
        super.tick();
        if (usedHand == null) return;
        ItemStack stack = getItemInHand(usedHand);
        if (stack.isEmpty()) {
            usedHand = null;
            return;
        }
        stack.getItem().onUseTick(level(), this, stack, useItemRemaining);
        // Running out only stops the use; the game finishes using the item at this point.
        if (--useItemRemaining <= 0) usedHand = null;
    }
}
