// Stand-in for Minecraft's ClientLevel: the client's copies of the entities of its player's level.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public class ClientLevel extends Level {
    private final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), true, serverLevel.blocks());
        this.serverLevel = serverLevel;
    }

    public ServerLevel serverLevel() { return serverLevel; }

    @Override
    public long getGameTime() { return serverLevel.getGameTime(); }

    @Override
    public RegistryAccess registryAccess() { return serverLevel.registryAccess(); }

    @Override
    public List<LocalPlayer> players() {
        // Only the local player is listed, whereas the real ClientLevel lists every player the
        // client knows of.
        LocalPlayer player = Minecraft.getInstance().player;
        return player == null || player.level() != this ? List.of() : List.of(player);
    }

    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }

    @Override
    public boolean addFreshEntity(Entity entity) {
        entitiesById.put(entity.getId(), entity);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        return true;
    }

    @Override
    public void removeEntity(Entity entity) {
        if (entitiesById.remove(entity.getId()) != null) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }
}
