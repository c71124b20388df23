// Stand-in for Minecraft's Ocelot: a wild creature with 10 health and no attack damage attribute.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Ocelot extends Animal {
    public Ocelot(EntityType<? extends Ocelot> type, Level level) {
        super(type, level);
    }

    @Override
    protected void addAttributes() {
        addAttribute(Attributes.MAX_HEALTH, 10.0);
    }
}
