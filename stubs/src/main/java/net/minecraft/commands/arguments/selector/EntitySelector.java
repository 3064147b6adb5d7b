// Stand-in for the host class net.minecraft.commands.arguments.selector.EntitySelector: a player name or
// @s/@p/@a/@r, resolved against the server's player list.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public record EntitySelector(String text, boolean single) {
    private static final SimpleCommandExceptionType NOT_FOUND = new SimpleCommandExceptionType(Component.translatable("argument.entity.notfound.player"));
    private static final SimpleCommandExceptionType NOT_ALLOWED = new SimpleCommandExceptionType(Component.translatable("argument.entity.selector.not_allowed"));
    private static final SimpleCommandExceptionType TOO_MANY = new SimpleCommandExceptionType(Component.translatable("argument.player.toomany"));

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
        if (text.startsWith("@") && !source.hasPermission(2)) throw NOT_ALLOWED.create();
        List<ServerPlayer> out = new ArrayList<>();
        switch (text) {
            case "@s" -> { if (source.getPlayer() != null) out.add(source.getPlayer()); }
            // Here @p gives the source player, or else the first listed player; the game picks the
            // player nearest the source position.
            case "@p" -> { if (source.getPlayer() != null) out.add(source.getPlayer()); else if (!all.isEmpty()) out.add(all.getFirst()); }
            case "@r" -> { if (!all.isEmpty()) out.add(all.get(java.util.concurrent.ThreadLocalRandom.current().nextInt(all.size()))); }
            case "@a" -> out.addAll(all);
            default -> {
                ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(text);
                if (p == null) try { p = source.getServer().getPlayerList().getPlayer(UUID.fromString(text)); } catch (IllegalArgumentException ignored) { }
                if (p != null) out.add(p);
            }
        }
        if (single && out.size() > 1) throw TOO_MANY.create();
        return out;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.isEmpty()) throw NOT_FOUND.create();
        return found.getFirst();
    }
}
