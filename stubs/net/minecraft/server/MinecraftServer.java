// Stand-in for Minecraft's MinecraftServer: the overworld and the nether, players, commands, ticking, stop and restart on the same world.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    /** The world's saved data tags; a restarted server on the same world reads them back. */
    private final Map<String, CompoundTag> savedTags;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final CommandSourceStack consoleSource = new CommandSourceStack(null);
    private int tickCount;

    /** A new world. */
    public MinecraftServer() {
        this(null);
    }

    /** A server started on the same world as a stopped one: its levels keep their entities. */
    public MinecraftServer(@Nullable MinecraftServer previous) {
        buildRegistries();
        this.savedTags = previous == null ? new HashMap<>() : previous.savedTags;
        for (ResourceKey<Level> key : new ResourceKey[]{Level.OVERWORLD, Level.NETHER}) {
            ServerLevel level = previous == null ? new ServerLevel(this, key, new HashMap<>()) : previous.levels.get(key);
            level.attach(this, key == Level.OVERWORLD ? savedTags : new HashMap<>());
            levels.put(key, level);
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher(), new CommandBuildContext() {}));
    }

    /** Vanilla damage types plus every data/<namespace>/damage_type/*.json of the loaded mods; fire aspect. */
    private void buildRegistries() {
        Registry<DamageType> damageTypes = new Registry<>(Registries.DAMAGE_TYPE);
        // Each vanilla type here takes its path as message id and an exhaustion of 0.1, whereas
        // the game reads each type's values from its own data file.
        for (ResourceKey<DamageType> key : DamageTypes.VANILLA) damageTypes.register(key.location(), new DamageType(key.location().getPath(), 0.1F));
        for (String namespace : ModList.get().namespaces()) {
            for (String file : ModList.get().listResources("data/" + namespace + "/damage_type/")) {
                try (InputStream in = MinecraftServer.class.getClassLoader().getResourceAsStream("data/" + namespace + "/damage_type/" + file)) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    damageTypes.register(ResourceLocation.fromNamespaceAndPath(namespace, file.replace(".json", "")),
                            new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
                } catch (Exception e) {
                    throw new IllegalStateException("Bad damage type " + namespace + ":" + file, e);
                }
            }
        }
        registryAccess.add(damageTypes);
        Registry<Enchantment> enchantments = new Registry<>(Registries.ENCHANTMENT);
        // The enchantment registry holds only fire_aspect here, unlike the game's full data-driven
        // set.
        enchantments.register(Enchantments.FIRE_ASPECT.location(), new Enchantment("fire_aspect"));
        registryAccess.add(enchantments);
    }

    public RegistryAccess registryAccess() { return registryAccess; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public int getTickCount() { return tickCount; }
    @Nullable public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    /** The server console as a command source. */
    public CommandSourceStack createCommandSourceStack() { return consoleSource; }

    public void tickServer() {
        // Only ServerTickEvent.Post is posted here; NeoForge also posts ServerTickEvent.Pre before
        // the levels tick.
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        for (ServerPlayer player : playerList.getPlayers()) player.connection.flush();
    }

    /** Players log out, ServerStoppedEvent, dirty saved data is saved, entities unload. */
    public void stop() {
        // Here ServerStoppedEvent fires before saved data is written and entities unload, and no
        // ServerStoppingEvent fires; NeoForge fires ServerStoppingEvent first and
        // ServerStoppedEvent only after shutdown has saved.
        for (ServerPlayer player : playerList.getPlayers().toArray(new ServerPlayer[0])) playerList.remove(player);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
            level.unloadAll();
        }
    }
}
