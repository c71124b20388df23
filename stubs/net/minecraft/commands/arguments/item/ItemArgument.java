// Stand-in for Minecraft's ItemArgument: a command argument naming an item by id, e.g. minecraft:diamond_sword.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemArgument implements ArgumentType<ItemInput> {

    public static ItemArgument item(CommandBuildContext context) {
        return new ItemArgument();
    }

    public static <S> ItemInput getItem(CommandContext<S> context, String name) {
        return context.getArgument(name, ItemInput.class);
    }

    /** Reads the id up to the next space and looks it up in the item registry; an unknown id is a syntax error. */
    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String id = reader.getString().substring(start, reader.getCursor());
        Item item = id.isEmpty() ? null : BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null) {
            reader.setCursor(start);
            throw new SimpleCommandExceptionType(new LiteralMessage("Unknown item '" + id + "'")).createWithContext(reader);
        }
        return new ItemInput(item);
    }
}
