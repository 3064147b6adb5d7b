// Stand-in for the host class net.minecraft.commands.arguments.item.ItemArgument: an item id argument, looked up
// in the item registry.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record ItemArgument(CommandBuildContext context) implements ArgumentType<ItemInput> {
    private static final DynamicCommandExceptionType UNKNOWN = new DynamicCommandExceptionType(id -> Component.translatable("argument.item.id.invalid", id));

    public static ItemArgument item(CommandBuildContext context) { return new ItemArgument(context); }
    public static <S> ItemInput getItem(CommandContext<S> context, String name) { return context.getArgument(name, ItemInput.class); }

    /**
     * Only a plain id is read here, with no component brackets, and the build context is unused;
     * the game also parses item components.
     */
    @Override public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        ResourceLocation id = ResourceLocation.tryParse(text);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) { reader.setCursor(start); throw UNKNOWN.create(text); }
        return new ItemInput(BuiltInRegistries.ITEM.get(id));
    }
}
