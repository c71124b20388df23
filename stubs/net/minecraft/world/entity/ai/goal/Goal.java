// Stand-in for Minecraft's Goal: one behaviour a mob's goal selector runs.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();

    public boolean canContinueToUse() { return canUse(); }
    public void start() {}
    public void stop() {}
    public void tick() {}
    public boolean requiresUpdateEveryTick() { return false; }
    /**
     * This stub stores the given set itself, while the game copies the flags into its own set.
     */
    public void setFlags(EnumSet<Flag> flags) { this.flags = flags; }
    public EnumSet<Flag> getFlags() { return flags; }

    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
