// Stand-in for Minecraft's MultiBufferSource: a vertex consumer per render type; the stand-in's records the quads drawn per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return builders.computeIfAbsent(renderType, t -> new BufferBuilder(t.name()));
        }

        public void endBatch() {
            builders.values().forEach(BufferBuilder::buildOrThrow);
            builders.clear();
        }
    }
}
