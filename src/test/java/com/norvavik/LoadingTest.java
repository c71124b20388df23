/*
 * Checks what loading the mod sets up: the order of items in the creative tab, the weapon entity
 * type, the command and a payload. Also checks that a config file in a temporary directory is
 * read, with out-of-range values falling back to their defaults.
 */
package com.norvavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvavik.item.ModItems;
import com.norvavik.network.packet.ToggleKillAttributionPayload;
import com.norvavik.weapon.WeaponRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadingTest {

    /** Job 1: the mod loads as NeoForge loads it: items in the tab, entity type, command and payloads registered. */
    @Test
    void loadingRegistersItemsEntityCommandAndPayloads() {
        ModLoader.loadMod(NorvaVikMod.class);
        List<Item> ingredients = CreativeModeTabs.TABS.get(CreativeModeTabs.INGREDIENTS).getDisplayItems()
                .stream().map(ItemStack::getItem).toList();
        // The alloy bone and revival bone must come right after the vanilla bone, in that order.
        int bone = ingredients.indexOf(Items.BONE);
        assertEquals(ModItems.ALLOY_BONE.get(), ingredients.get(bone + 1));
        assertEquals(ModItems.REVIVAL_BONE.get(), ingredients.get(bone + 2));
        assertSame(WeaponRegistry.WEAPON.get(), BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("norvavik:weapon")));

        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer(server, server.overworld(), UUID.randomUUID(), "Tester");
        server.getPlayerList().placeNewPlayer(player);
        // Run from the console source, not from the player.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/weaponmaster summon minecraft:diamond_sword");
        // The console reaches the mod's command, which needs a player: not an unknown command.
        assertTrue(server.createCommandSourceStack().getConsoleMessages().get(0).getString().contains("player"));
        // A registered client-to-server payload is decoded and handled on the server.
        NetworkRegistry.deliver(ToggleKillAttributionPayload.INSTANCE, player);
        // Handling the toggle payload sends the player exactly one message.
        assertEquals(1, player.messages.size());
    }

    /** Job 23: values come from config/norvavik-common.toml; an out-of-range value falls back to the default. */
    @Test
    void configFileIsReadAndOutOfRangeFallsBack(@TempDir Path dir) throws Exception {
        ModContainer container = ModLoader.loadMod(NorvaVikMod.class);
        // damageReduction 0.5 is in range and is used; regenIntervalTicks 99999 is out of range
        // and falls back to 20.
        Files.writeString(dir.resolve("norvavik-common.toml"), "[combat]\ndamageReduction = 0.5\n[health]\nregenIntervalTicks = 99999\n");
        try {
            ModLoader.loadConfigs(container, dir);
            assertEquals(0.5F, Config.damageReduction());
            assertEquals(20, Config.regenIntervalTicks());
        } finally {
            // Reloading from a directory that does not exist returns the configs to their
            // defaults, 0.3 for damageReduction, for whatever runs next.
            ModLoader.loadConfigs(container, dir.resolve("missing"));
        }
        assertEquals(0.3F, Config.damageReduction());
    }
}
