// Stand-in for Minecraft's ItemInput: an item parsed from a command, made into stacks.
package net.minecraft.commands.arguments.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemInput {
    private final Item item;

    public ItemInput(Item item) { this.item = item; }

    /** Ids only (no [component] syntax), so the stack is the bare item; no caller asks for the size check. */
    public ItemStack createItemStack(int count, boolean checkSize) {
        return new ItemStack(item, count);
    }
}
