// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package com.mojang.blaze3d.vertex;

import java.util.List;

/** The named elements each vertex carries. */
public record VertexFormat(List<String> elements) {
    public boolean contains(String element) {
        return elements.contains(element);
    }

    public enum IndexType {
        INT
    }
}
