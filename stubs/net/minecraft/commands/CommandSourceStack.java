// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or the server console) and where its replies go.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    @Nullable
    private final ServerPlayer player;
    /** The console's replies, kept in order so they can be printed. */
    private final List<Component> consoleMessages = new ArrayList<>();

    /** The source of a player's commands, or of the console's when player is null. */
    public CommandSourceStack(@Nullable ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw ERROR_NOT_PLAYER.create();
        return player;
    }

    /** The console has every level; a player has level 4 when an operator, else 0. */
    public boolean hasPermission(int level) {
        return player == null || player.server.getPlayerList().isOp(player.getUUID()) || level <= 0;
    }

    public void sendSuccess(Supplier<Component> messageSupplier, boolean allowLogging) {
        send(messageSupplier.get());
    }

    public void sendFailure(Component message) {
        send(message);
    }

    private void send(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            consoleMessages.add(message);
        }
    }

    public List<Component> getConsoleMessages() { return consoleMessages; }
}
