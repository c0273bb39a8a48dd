// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.color.item;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The tint source types that item model definitions name, by id. */
public final class ItemTintSources {
    private static final Map<Identifier, MapCodec<? extends ItemTintSource>> ID_MAPPER = new HashMap<>();

    private ItemTintSources() {
    }

    /** The tint source a model definition's entry names by its "type", or null for an unknown type. */
    public static ItemTintSource decode(Map<String, Object> entry) {
        MapCodec<? extends ItemTintSource> codec = ID_MAPPER.get(Identifier.parse((String) entry.get("type")));
        // An unknown type gives null here, whereas the game's codec reports a decode error.
        return codec == null ? null : codec.decode(entry);
    }
}
