// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package com.mojang.serialization;

import java.util.function.Function;

/**
 * Turns a value into the plain data that NBT holds (a number, a string, a CompoundTag or a
 * ListTag) and back.
 */
public interface Codec<A> {
    Object encode(A value);

    A decode(Object data);

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            @Override
            public Object encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Object data) {
                return decoder.apply(data);
            }
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(value -> encode(from.apply(value)), data -> to.apply(decode(data)));
    }
}
