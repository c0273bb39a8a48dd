/*
 * Item tint source that colours spray cans by the colour SprayCanItem.colorOf reads from the
 * stack. register adds its codec to the tint-source type map under the "pigment" id so item models
 * can name it.
 */
package dev.ixdatia.client;

import com.mojang.serialization.MapCodec;

import dev.ixdatia.SprayCanItem;
import dev.ixdatia.IxdaTia;
import dev.ixdatia.client.mixin.ItemTintSourcesAccessor;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Supplies dynamic inventory colors for tintable spray-paint canisters. */
enum PaintItemTint implements ItemTintSource {
  INSTANCE;

  /**
   * A unit codec suits a source with no fields and always decodes to INSTANCE.
   */
  private static final MapCodec<PaintItemTint> CODEC = MapCodec.unit(INSTANCE);

  static void register() {
    ItemTintSourcesAccessor.ixdaTia$getTypes().put(IxdaTia.id("pigment"), CODEC);
  }

  @Override
  public int calculate(ItemStack stack, ClientLevel level, LivingEntity holder) {
    // Forcing the top byte to 0xFF makes the tint fully opaque.
    return 0xFF000000 | SprayCanItem.colorOf(stack).getFireworkColor();
  }

  @Override
  public MapCodec<? extends ItemTintSource> type() {
    return CODEC;
  }
}
