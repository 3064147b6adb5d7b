// Stand-in for the host class net.minecraft.commands.arguments.EntityArgument: a player name or selector argument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public record EntityArgument(boolean single) implements ArgumentType<EntitySelector> {
    private static final SimpleCommandExceptionType NOT_FOUND = new SimpleCommandExceptionType(Component.translatable("argument.entity.notfound.player"));
    private static final SimpleCommandExceptionType ONLY_PLAYERS = new SimpleCommandExceptionType(Component.translatable("argument.player.entities"));
    private static final SimpleCommandExceptionType TOO_MANY = new SimpleCommandExceptionType(Component.translatable("argument.player.toomany"));

    public static EntityArgument player() { return new EntityArgument(true); }
    public static EntityArgument players() { return new EntityArgument(false); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (found.isEmpty()) throw NOT_FOUND.create();
        return found;
    }

    @Override public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        // @e fails here even with bracketed arguments that limit it to players; the game's
        // selector parser accepts such selectors.
        if (text.equals("@e")) { reader.setCursor(start); throw ONLY_PLAYERS.create(); }
        if (single && text.equals("@a")) { reader.setCursor(start); throw TOO_MANY.create(); }
        // Reading stops at the first space and the text must match exactly, so selectors with
        // bracketed arguments, such as @a[limit=1], are refused here but accepted by the game.
        if (text.isEmpty() || text.startsWith("@") && !List.of("@s", "@p", "@a", "@r").contains(text)) { reader.setCursor(start); throw StringReader.error("Invalid name or selector '" + text + "'"); }
        return new EntitySelector(text, single);
    }
}
