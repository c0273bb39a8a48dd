// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Draws appended over a frame share one vertex and one index buffer. Every draw here holds quads of
 * entity-format vertices; upload writes all draws so far, each quad as two triangles.
 */
public final class StagedVertexBuffer implements AutoCloseable {
    private final Supplier<String> label;
    private final int initialVertices;
    private final List<BufferBuilder> draws = new ArrayList<>();
    private final Map<Draw, ExecuteInfo> uploaded = new HashMap<>();
    private GpuBuffer vertexBuffer;
    private GpuBuffer indexBuffer;

    public StagedVertexBuffer(Supplier<String> label, int initialVertices) {
        this.label = label;
        this.initialVertices = initialVertices;
    }

    /**
     * The format and topology arguments are ignored in this stub, which takes every draw as quads
     * of entity-format vertices; the game's buffer lays out each draw by the format and topology
     * passed to it.
     */
    public Draw appendDraw(VertexFormat format, PrimitiveTopology topology) {
        draws.add(new BufferBuilder());
        return new Draw(draws.size() - 1);
    }

    public BufferBuilder getVertexBuilder(Draw draw) {
        return draws.get(draw.index());
    }

    public void upload() {
        if (vertexBuffer == null) {
            vertexBuffer = RenderSystem.getDevice().createBuffer(() -> label.get() + " vertices");
            indexBuffer = RenderSystem.getDevice().createBuffer(() -> label.get() + " indices");
        }
        List<BufferBuilder.Vertex> vertices = new ArrayList<>(initialVertices);
        List<Integer> indices = new ArrayList<>();
        uploaded.clear();
        for (int i = 0; i < draws.size(); i++) {
            List<BufferBuilder.Vertex> quads = draws.get(i).vertices();
            if (quads.size() % 4 != 0) throw new IllegalStateException("Draw " + i + " of " + label.get() + " ends inside a quad");
            if (quads.isEmpty()) continue;
            int firstIndex = indices.size();
            for (int q = 0; q < quads.size(); q += 4) indices.addAll(List.of(q, q + 1, q + 2, q + 2, q + 3, q));
            uploaded.put(new Draw(i), new ExecuteInfo(vertexBuffer, indexBuffer, VertexFormat.IndexType.INT,
                    indices.size() - firstIndex, firstIndex, vertices.size()));
            vertices.addAll(quads);
        }
        vertexBuffer.write(vertices);
        indexBuffer.write(indices);
    }

    /** Null for a draw with no vertices, or not yet uploaded. */
    public ExecuteInfo getExecuteInfo(Draw draw) {
        return uploaded.get(draw);
    }

    public void endFrame() {
        draws.clear();
        uploaded.clear();
    }

    @Override
    public void close() {
        if (vertexBuffer != null) {
            vertexBuffer.close();
            indexBuffer.close();
        }
    }

    public record Draw(int index) {
    }

    public record ExecuteInfo(GpuBuffer vertexBuffer, GpuBuffer indexBuffer, VertexFormat.IndexType indexType,
            int indexCount, int firstIndex, int baseVertex) {
    }
}
