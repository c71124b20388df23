// Stand-in for Minecraft's GoalSelector: stops goals that cannot continue, starts those that can be used, ticks the running ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.LinkedHashSet;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public Set<WrappedGoal> getAvailableGoals() { return availableGoals; }

    public void tick() {
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        goals.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
        for (WrappedGoal wrapped : goals) {
            if (wrapped.running && !wrapped.getGoal().canContinueToUse()) {
                wrapped.running = false;
                wrapped.getGoal().stop();
            }
        }
        // Flags are ignored here, so every usable goal starts; the game blocks a goal when one of
        // its flags is held by a running goal it cannot replace.
        for (WrappedGoal wrapped : goals) {
            if (!wrapped.running && wrapped.getGoal().canUse()) {
                wrapped.running = true;
                wrapped.getGoal().start();
            }
        }
        for (WrappedGoal wrapped : goals) {
            if (wrapped.running) wrapped.getGoal().tick();
        }
    }
}
