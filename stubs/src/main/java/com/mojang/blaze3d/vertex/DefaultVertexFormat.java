// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class DefaultVertexFormat {
    /** Position, colour, texture UV, overlay, light and normal. */
    public static final VertexFormat ENTITY = new VertexFormat(List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"));

    private DefaultVertexFormat() {
    }
}
