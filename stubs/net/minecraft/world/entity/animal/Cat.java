// Stand-in for Minecraft's Cat: a tamable creature with 10 health and no attack damage attribute.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Cat extends TamableAnimal {
    private String variant = "tabby";

    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }

    @Override
    protected void addAttributes() {
        addAttribute(Attributes.MAX_HEALTH, 10.0);
    }

    public String getVariant() { return variant; }
    public void setVariant(String variant) { this.variant = variant; }
}
