// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection, level and dimension changes.
package net.minecraft.server.level;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
        // The connection is made here with the player; in Minecraft the constructor takes a game
        // profile, and the player list sets the connection when it places the player.
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override
    public MinecraftServer getServer() { return server; }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this); }

    /** Brings a dead player back to life (used by respawn). */
    public void revive() {
        dead = false;
        setHealth(getMaxHealth());
    }

    @Override
    @Nullable
    public Entity changeDimension(DimensionTransition transition) {
        ResourceKey<Level> from = level().dimension();
        Entity moved = super.changeDimension(transition);
        if (moved != null) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, transition.newLevel().dimension()));
        return moved;
    }
}
