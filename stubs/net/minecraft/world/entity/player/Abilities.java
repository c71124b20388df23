// Stand-in for Minecraft's Abilities: a player's creative flags.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean instabuild;
}
