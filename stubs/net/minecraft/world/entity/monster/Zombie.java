// Stand-in for Minecraft's Zombie: a monster with 20 health and attack 3.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends PathfinderMob {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    protected void addAttributes() {
        // Only two attributes here; the game's zombie also has armor 2.
        addAttribute(Attributes.MAX_HEALTH, 20.0);
        addAttribute(Attributes.ATTACK_DAMAGE, 3.0);
    }
}
