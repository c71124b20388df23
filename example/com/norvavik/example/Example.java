/*
 * Drives the mod from standard input instead of a real game. main loads the mod, builds a server
 * and logs in one operator player with the client attached, then runs each line through run and
 * prints the chat and console lines it produced. State carries between lines in the instance
 * fields: run replaces server on restart and player on login, and login restores the position and
 * dimension that logout or restart saved. Entities are addressed by numeric id and looked up
 * across all levels by entity.
 */
package com.norvavik.example;

import com.gytrinket.api.GytrinketApi;
import com.norvavik.NorvaVikMod;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;

/**
 * The example plays the part of the game: it loads the mod as NeoForge does, starts the server,
 * logs in the player "Dev" at 0 0 0 with the client attached, then turns each typed line into a
 * player action and prints what changed. Type "help" for the lines.
 */
public final class Example {
    /**
     * Derived from the name bytes, so every run and every re-login gives the player the same UUID.
     */
    private static final UUID DEV = UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8));
    /**
     * Maps the damage names accepted by hurt to vanilla damage types; an unknown name gets null
     * from get and is rejected.
     */
    private static final Map<String, ResourceKey<DamageType>> DAMAGE = Map.of("generic", DamageTypes.GENERIC,
            "fall", DamageTypes.FALL, "fire", DamageTypes.ON_FIRE, "lava", DamageTypes.LAVA, "cactus", DamageTypes.CACTUS,
            "drown", DamageTypes.DROWN, "magic", DamageTypes.MAGIC, "wall", DamageTypes.IN_WALL);

    private MinecraftServer server;
    private ServerPlayer player;
    /**
     * Where login places the player; written by logout and restart, and starting at the origin of
     * the overworld.
     */
    private Vec3 lastPos = Vec3.ZERO;
    private ResourceKey<Level> lastDim = Level.OVERWORLD;
    /**
     * Counts of player messages and console messages already printed, used as the next index to
     * print; login resets the first because the new player starts a new list.
     */
    private int shownMessages;
    private int shownConsole;

    public static void main(String[] args) throws Exception {
        ModLoader.loadMod(NorvaVikMod.class);
        Example example = new Example();
        example.server = new MinecraftServer();
        example.login();
        System.out.println("NorvaVik loaded; player Dev at 0 0 0 in minecraft:overworld. Type lines (help for the list).");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so a script fed on standard input
            // can carry notes.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                example.run(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
            example.printNewMessages();
        }
    }

    private void login() {
        // Reuses lastDim and lastPos, so a player logging back in after logout reappears where
        // they left.
        ServerLevel level = server.getLevel(lastDim);
        player = new ServerPlayer(server, level, DEV, "Dev");
        player.moveTo(lastPos.x, lastPos.y, lastPos.z, 0, 0);
        // Opped before joining, so slash commands typed later run with operator rights.
        server.getPlayerList().op(DEV);
        server.getPlayerList().placeNewPlayer(player);
        Minecraft.attach(server, player);
        shownMessages = 0;
    }

    private void run(String line) {
        // Words are split on runs of whitespace and a[0] picks the action; a missing argument
        // surfaces as ArrayIndexOutOfBoundsException, which main reports.
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "spawn" -> {
                // A name without a namespace parses into minecraft, so spawn wolf 0 64 0 finds
                // minecraft:wolf.
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(a[1]));
                // Only types whose created entity is a Mob are accepted; anything else is reported
                // as unknown.
                Entity entity = type == null || !(type.create(player.level()) instanceof Mob mob) ? null : mob;
                if (entity == null) throw new IllegalArgumentException("unknown entity " + a[1]);
                entity.moveTo(d(a[2]), d(a[3]), d(a[4]), 0, 0);
                player.level().addFreshEntity(entity);
                System.out.println("spawned " + a[1] + " id " + entity.getId());
            }
            case "give" -> {
                if (a.length < 2) throw new IllegalArgumentException("give what? give <item> [count]");
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[1]));
                if (item == null) throw new IllegalArgumentException("unknown item " + a[1]);
                // Replaces whatever is in the main hand; the count defaults to 1.
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, a.length > 2 ? Integer.parseInt(a[2]) : 1));
                System.out.println("holding " + player.getMainHandItem());
            }
            case "use", "attack" -> {
                // Aims the player at the target's bounding-box centre first, so the client's pick
                // on the key press lands on that entity.
                look(entity(a[1]).getBoundingBox().getCenter());
                pressKey(a[0]);
            }
            case "shoot" -> {
                Entity target = entity(a[1]);
                Arrow arrow = EntityType.ARROW.create(player.level());
                arrow.setOwner(player);
                arrow.setPos(player.getEyePosition());
                // Velocity of 3 blocks per tick toward the target's centre: a target 6 blocks due
                // south of the eyes gives direction (0, 0, 1) and motion (0, 0, 3).
                arrow.setDeltaMovement(target.getBoundingBox().getCenter().subtract(player.getEyePosition()).normalize().scale(3.0));
                player.level().addFreshEntity(arrow);
                // The arrow is ticked by hand, at most 10 times, stopping as soon as it is
                // removed; removal within those ticks is reported as landed.
                for (int i = 0; i < 10 && !arrow.isRemoved(); i++) arrow.tick();
                System.out.println("arrow " + (arrow.isRemoved() ? "landed" : "flew on"));
            }
            case "hurt" -> {
                ResourceKey<DamageType> type = DAMAGE.get(a[2]);
                if (type == null) throw new IllegalArgumentException("unknown damage type " + a[2]);
                Entity target = entity(a[1]);
                // Entities that are not living report 0 health before and after.
                float before = target instanceof LivingEntity l ? l.getHealth() : 0;
                boolean hurt = target.hurt(target.damageSources().source(type), Float.parseFloat(a[3]));
                System.out.println("hurt " + hurt + ": health " + before + " -> " + (target instanceof LivingEntity l ? l.getHealth() : 0));
            }
            case "hit" -> {
                // The attacker must be a Mob; the target can be any entity id.
                if (!(entity(a[1]) instanceof Mob attacker)) throw new IllegalArgumentException(a[1] + " is not a mob");
                System.out.println("hit " + attacker.doHurtTarget(entity(a[2])));
            }
            case "tp" -> player.teleportTo(d(a[1]), d(a[2]), d(a[3]));
            // With one argument the player looks at that entity's centre, otherwise at the three
            // coordinates.
            case "look" -> look(a.length == 2 ? entity(a[1]).getBoundingBox().getCenter() : new Vec3(d(a[1]), d(a[2]), d(a[3])));
            case "dim" -> {
                // The last word is always the dimension; with three words the middle one is the
                // entity id, otherwise the player moves, so dim 5 the_nether moves entity 5 and
                // dim the_nether moves the player.
                Entity who = a.length == 3 ? entity(a[1]) : player;
                ServerLevel target = server.getLevel(ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
                        ResourceLocation.parse(a[a.length - 1])));
                if (target == null) throw new IllegalArgumentException("unknown dimension " + a[a.length - 1]);
                // Keeps the current position and yaw, with no motion and pitch 0; a null result
                // means the entity did not move, and its current dimension is printed.
                Entity moved = who.changeDimension(new DimensionTransition(target, who.position(), Vec3.ZERO, who.getYRot(), 0, DimensionTransition.DO_NOTHING));
                System.out.println(moved == null ? "stayed in " + who.level().dimension().location() : "now in " + target.dimension().location());
            }
            // Generic damage of 100000, far beyond any normal health, kills the player.
            case "die" -> player.hurt(player.damageSources().generic(), 100000.0F);
            case "respawn" -> server.getPlayerList().respawn(player);
            case "logout" -> {
                // Position and dimension are saved before removal so that login can put the player
                // back there.
                lastPos = player.position();
                lastDim = player.level().dimension();
                Minecraft.getInstance().clearLevel();
                server.getPlayerList().remove(player);
            }
            case "login" -> login();
            case "restart" -> {
                // After a logout the player is already removed, and the position saved then is
                // kept.
                if (!player.isRemoved()) {
                    lastPos = player.position();
                    lastDim = player.level().dimension();
                }
                Minecraft.getInstance().clearLevel();
                server.stop();
                // The new server is built from the stopped one; the player stays out until login
                // is typed.
                server = new MinecraftServer(server);
                System.out.println("server restarted; type login");
            }
            // substring(8) drops the word console and the space after it, so console /time set day
            // runs /time set day as the server, whose output is printed with the [console] prefix.
            case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.substring(8).trim());
            case "lightpoint" -> {
                // Marks gytrinket as present in the mod list before setting the player's
                // light-point level through its API.
                ModList.get().addOther("gytrinket");
                GytrinketApi.setLightPointLevel(player.getUUID(), Integer.parseInt(a[1]));
            }
            case "tick" -> {
                // Each tick runs the server, then the client.
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                long next = System.nanoTime();
                for (int i = 0; i < n; i++) {
                    server.tickServer();
                    Minecraft.getInstance().tick();
                    // 20 ticks a second, as in the game: client effects timed by the clock (explosions) need it.
                    next += 50_000_000L;
                    // The deadline moves 50 ms per tick from the start, not from the end of the
                    // last wait; if a tick ran late the wait is negative, parkNanos returns at
                    // once and later ticks catch up, so tick 20 still takes about one second.
                    java.util.concurrent.locks.LockSupport.parkNanos(next - System.nanoTime());
                }
            }
            case "key" -> pressKey(a[1]);
            case "status" -> status();
            case "help" -> System.out.println("spawn <wolf|zombie|husk|cat|ocelot> x y z | give <item> [count] | use|attack|shoot <id> | "
                    + "hurt <id> <generic|fall|fire|lava|cactus|drown|magic|wall> <amount> | hit <attacker> <target> | tp x y z | "
                    + "look x y z | look <id> | dim [<id>] <overworld|the_nether> | die | respawn | logout | login | restart | "
                    + "key <attack|use|i> | /<command> | console /<command> | lightpoint <level> | tick [n] | status");
            default -> {
                // Any other line must be a slash command; it runs as the player, with the operator
                // rights given at login.
                if (!line.startsWith("/")) throw new IllegalArgumentException("unknown line; type help");
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            }
        }
    }

    /** Presses the key for one client tick and prints what the attack or use key picked. */
    private void pressKey(String name) {
        Minecraft mc = Minecraft.getInstance();
        mc.pressKey(name);
        // Only attack and use report what the client picked; other keys, such as i, print nothing.
        if (!name.equals("attack") && !name.equals("use")) return;
        if (mc.hitResult instanceof net.minecraft.world.phys.EntityHitResult hit) System.out.println("picked #" + hit.getEntity().getId());
        else if (mc.hitResult instanceof net.minecraft.world.phys.BlockHitResult hit && hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
            net.minecraft.core.BlockPos pos = hit.getBlockPos();
            System.out.println("picked block " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        } else System.out.println("picked nothing");
    }

    /**
     * Turns the player toward a point: yaw is atan2(-dx, dz) and pitch is minus the elevation
     * angle, so a point 1 block along +X at eye height gives yaw -90 and pitch 0, and a point
     * straight below gives pitch 90.
     */
    private void look(Vec3 at) {
        Vec3 dir = at.subtract(player.getEyePosition());
        player.setYRot((float) Math.toDegrees(Math.atan2(-dir.x, dir.z)));
        player.setXRot((float) Math.toDegrees(-Math.atan2(dir.y, Math.sqrt(dir.x * dir.x + dir.z * dir.z))));
        // The body turns with the head, and syncWith copies the new rotation to the client so its
        // next pick uses it.
        player.yBodyRot = player.getYRot();
        Minecraft.getInstance().syncWith(player);
    }

    /**
     * Parses the id as an int and returns the first match across all levels; a non-numeric id
     * throws NumberFormatException and an unmatched one IllegalArgumentException.
     */
    private Entity entity(String id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(Integer.parseInt(id));
            if (entity != null) return entity;
        }
        throw new IllegalArgumentException("no entity with id " + id);
    }

    private static double d(String s) { return Double.parseDouble(s); }

    private void printNewMessages() {
        List<Component> messages = player.messages;
        // Each loop prints only entries past the shown count and advances it, so every message is
        // printed once.
        for (; shownMessages < messages.size(); shownMessages++) System.out.println("[to Dev] " + messages.get(shownMessages).getString());
        List<Component> console = server.createCommandSourceStack().getConsoleMessages();
        for (; shownConsole < console.size(); shownConsole++) System.out.println("[console] " + console.get(shownConsole).getString());
    }

    /**
     * Prints one line per entity in every level, adding health, attack, held item, tameness, tags,
     * weapon state, target and experience where the entity has them, then every player message and
     * the client's last frame.
     */
    private void status() {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity e : level.getAllEntities()) {
                StringBuilder sb = new StringBuilder(String.format(Locale.ROOT, "#%d %s %s at %.2f %.2f %.2f",
                        e.getId(), e.getType(), level.dimension().location().getPath(), e.getX(), e.getY(), e.getZ()));
                if (e instanceof LivingEntity l) {
                    sb.append(String.format(Locale.ROOT, " health %.2f/%.2f", l.getHealth(), l.getMaxHealth()));
                    if (l.getAttribute(Attributes.ATTACK_DAMAGE) != null) sb.append(String.format(Locale.ROOT, " attack %.2f", l.getAttributeValue(Attributes.ATTACK_DAMAGE)));
                    if (!l.getMainHandItem().isEmpty()) sb.append(" holds ").append(l.getMainHandItem());
                    if (l.isInvulnerable()) sb.append(" invulnerable");
                }
                if (e instanceof TamableAnimal t && t.isTame()) sb.append(" tame owner ").append(t.getOwner() instanceof ServerPlayer p ? p.getScoreboardName() : t.getOwnerUUID())
                        .append(t.isOrderedToSit() ? " sitting" : "");
                if (!e.getTags().isEmpty()) sb.append(" tags ").append(e.getTags());
                if (e instanceof com.norvavik.weapon.WeaponEntity w) sb.append(" holds ").append(w.getWeapon()).append(" queue ").append(w.getQueueIndex())
                        .append(" state ").append(List.of("idle", "dash", "return", "merge", "prepare").get(w.getState()));
                if (e instanceof Mob m && m.getTarget() != null) sb.append(" target #").append(m.getTarget().getId());
                if (e instanceof net.minecraft.world.entity.player.Player p) sb.append(" xp ").append(p.totalExperience);
                System.out.println(sb);
            }
        }
        // Unlike printNewMessages, this reprints every message, old ones included.
        for (Component message : player.messages) System.out.println("message: " + message.getString());
        System.out.print(Minecraft.getInstance().lastFrame());
    }
}
