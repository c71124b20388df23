/*
 * Adds an operator-only "/weaponmaster summon <item>" command, registered when
 * RegisterCommandsEvent fires. It builds a one-item stack from the chosen item and asks
 * WeaponItems whether the stack counts as a weapon. If it does, WeaponMasterManager spawns it for
 * the calling player; if not, the caller gets a failure message.
 */
package com.norvavik.weapon;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class WeaponCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("weaponmaster")
            // Operators only (level 2, as for /give), since a summon makes a weapon out of nothing.
            .requires(source -> source.hasPermission(2))
            .then(Commands.literal("summon")
                .then(Commands.argument("item", ItemArgument.item(event.getBuildContext())) // ItemArgument.item suggests item ids from the registry
                    .executes(context -> {
                        // This throws when the source is not a player, such as the server console,
                        // so the command then fails with an error.
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        ItemInput itemInput = ItemArgument.getItem(context, "item");
                        ItemStack itemStack = itemInput.createItemStack(1, false);

                        if (!WeaponItems.isWeapon(itemStack)) {
                            context.getSource().sendFailure(Component.translatable("message.norvavik.weapon.not_weapon"));
                            // Zero is the result when the item is not a weapon, and nothing is
                            // spawned.
                            return 0;
                        }

                        WeaponMasterManager.spawnWeapon(player, itemStack);
                        // The false argument keeps the success message from being broadcast to
                        // other operators.
                        context.getSource().sendSuccess(() -> Component.translatable("message.norvavik.weapon.summoned"), false);
                        return 1;
                    })
                )
            )
        );
    }
}
