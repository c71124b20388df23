// Stand-in for Minecraft's PlayerList: login, logout and respawn of players, and the operators.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) if (player.getUUID().equals(uuid)) return player;
        return null;
    }

    /** Makes the player an operator, as the host of a single-player world with cheats on is. */
    public void op(UUID uuid) { ops.add(uuid); }

    public boolean isOp(UUID uuid) { return ops.contains(uuid); }

    /** The player joins its level, then PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** PlayerLoggedOutEvent, then the player leaves its level. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /** A dead player comes back at 0 0 0 in the overworld with full health; PlayerRespawnEvent. */
    public ServerPlayer respawn(ServerPlayer player) {
        ServerLevel overworld = server.overworld();
        player.remove(net.minecraft.world.entity.Entity.RemovalReason.CHANGED_DIMENSION);
        player.unsetRemoved();
        player.revive();
        player.setLevel(overworld);
        player.moveTo(0, 0, 0, 0, 0);
        overworld.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }
}
