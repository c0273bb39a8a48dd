/*
 * A Mixin accessor that exposes ItemTintSources' ID_MAPPER map from identifier to tint-source
 * codec. The body only throws; Mixin replaces it when the accessor is applied.
 */
package dev.ixdatia.client.mixin;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.color.item.ItemTintSources;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Opens the game's registry of item tint source types, so the mod can add its own.
 */
@Mixin(ItemTintSources.class)
public interface ItemTintSourcesAccessor {
    @Accessor("ID_MAPPER")
    static Map<Identifier, MapCodec<? extends ItemTintSource>> ixdaTia$getTypes() {
        throw new AssertionError();
    }
}
