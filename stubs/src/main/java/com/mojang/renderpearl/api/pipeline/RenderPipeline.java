// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.Identifier;

/** A pipeline's shaders, bind group layouts, fixed state and vertex input. */
public record RenderPipeline(Identifier location, Identifier vertexShader, Identifier fragmentShader,
        List<BindGroupLayout> bindGroupLayouts, boolean cull, ColorTargetState colorTargetState,
        DepthStencilState depthStencilState, VertexFormat vertexFormat, PrimitiveTopology primitiveTopology) {

    /** Each snippet's state is applied before the builder's own; no host pipeline here shares any. */
    public static Builder builder(Snippet... snippets) {
        if (snippets.length > 0) throw new UnsupportedOperationException("The stand-in host has no snippets");
        return new Builder();
    }

    public record Snippet() {
    }

    public static final class Builder {
        private final List<BindGroupLayout> layouts = new ArrayList<>();
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private boolean cull = true;
        private ColorTargetState colorTargetState;
        private DepthStencilState depthStencilState;
        private VertexFormat vertexFormat;
        private PrimitiveTopology primitiveTopology;

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            fragmentShader = shader;
            return this;
        }

        /** Layouts add up: each call adds one more bind group. */
        public Builder withBindGroupLayout(BindGroupLayout layout) {
            layouts.add(layout);
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            colorTargetState = state;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            depthStencilState = state;
            return this;
        }

        public Builder withVertexBinding(int slot, VertexFormat format) {
            if (slot != 0) throw new IllegalArgumentException("Only vertex binding 0 exists");
            vertexFormat = format;
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            primitiveTopology = topology;
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(Objects.requireNonNull(location, "location"),
                    Objects.requireNonNull(vertexShader, "vertex shader"), Objects.requireNonNull(fragmentShader, "fragment shader"),
                    List.copyOf(layouts), cull, colorTargetState, depthStencilState,
                    Objects.requireNonNull(vertexFormat, "vertex format"), Objects.requireNonNull(primitiveTopology, "topology"));
        }
    }
}
