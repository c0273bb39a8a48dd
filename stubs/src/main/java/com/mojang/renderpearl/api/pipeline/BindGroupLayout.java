// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package com.mojang.renderpearl.api.pipeline;

import java.util.LinkedHashMap;
import java.util.Map;

/** The uniforms a pipeline reads, by name. */
public record BindGroupLayout(Map<String, UniformType> uniforms) {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Map<String, UniformType> uniforms = new LinkedHashMap<>();

        public Builder withUniform(String name, UniformType type) {
            uniforms.put(name, type);
            return this;
        }

        public BindGroupLayout build() {
            return new BindGroupLayout(Map.copyOf(uniforms));
        }
    }
}
