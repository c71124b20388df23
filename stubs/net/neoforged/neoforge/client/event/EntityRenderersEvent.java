// Stand-in for NeoForge's EntityRenderersEvent: posted on the mod bus for mods to add their entity renderers.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    /** The registered renderers by entity type, each made once from its provider; the client draws with them. */
    public static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new HashMap<>();

    public static class RegisterRenderers extends EntityRenderersEvent {
        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> entityRendererProvider) {
            RENDERERS.put(entityType, entityRendererProvider.create(new EntityRendererProvider.Context()));
        }
    }
}
