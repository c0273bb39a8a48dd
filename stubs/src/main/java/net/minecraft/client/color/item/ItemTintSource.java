// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.color.item;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Gives an item model's layer its colour for a stack. */
public interface ItemTintSource {
    int calculate(ItemStack stack, ClientLevel level, LivingEntity holder);

    MapCodec<? extends ItemTintSource> type();
}
