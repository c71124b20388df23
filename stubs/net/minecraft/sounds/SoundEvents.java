// Stand-in for Minecraft's SoundEvents: the sounds the mod plays (silently here).
package net.minecraft.sounds;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent TOTEM_USE = new SoundEvent("item.totem.use");
    public static final SoundEvent SMITHING_TABLE_USE = new SoundEvent("block.smithing_table.use");
}
