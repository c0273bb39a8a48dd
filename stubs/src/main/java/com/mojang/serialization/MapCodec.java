// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package com.mojang.serialization;

import java.util.Map;

/** Decodes a value from the fields of an object, such as a model's tint entry. */
public interface MapCodec<A> {
    A decode(Map<String, Object> fields);

    static <A> MapCodec<A> unit(A value) {
        return fields -> value;
    }
}
