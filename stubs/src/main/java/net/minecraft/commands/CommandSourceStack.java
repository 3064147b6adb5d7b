// Stand-in for the host class net.minecraft.commands.CommandSourceStack: who runs a command (server, level,
// entity, permission level); records the replies it is sent.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER = new SimpleCommandExceptionType(Component.translatable("permissions.requires.player"));
    private static final SimpleCommandExceptionType NOT_ENTITY = new SimpleCommandExceptionType(Component.translatable("permissions.requires.entity"));
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;
    public final List<Component> successes, failures;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, int permissionLevel, String textName) {
        this(server, level, entity, permissionLevel, textName, new ArrayList<>(), new ArrayList<>());
    }
    private CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, int permissionLevel, String textName, List<Component> successes, List<Component> failures) {
        this.server = server; this.level = level; this.entity = entity; this.permissionLevel = permissionLevel; this.textName = textName;
        this.successes = successes; this.failures = failures;
    }

    public CommandSourceStack withPermission(int level) { return new CommandSourceStack(server, this.level, entity, level, textName, successes, failures); }
    public CommandSourceStack withEntity(Entity e) { return new CommandSourceStack(server, level, e, permissionLevel, textName, successes, failures); }
    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public String getTextName() { return textName; }
    public Entity getEntity() { return entity; }
    public Entity getEntityOrException() throws CommandSyntaxException { if (entity == null) throw NOT_ENTITY.create(); return entity; }
    public boolean isPlayer() { return entity instanceof ServerPlayer; }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException { if (entity instanceof ServerPlayer p) return p; throw NOT_PLAYER.create(); }

    /**
     * broadcastToAdmins is ignored here; when it is true, the game also echoes the message to
     * operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { sendSystemMessage(message.get(), successes); }
    public void sendFailure(Component message) { sendSystemMessage(message, failures); }
    /**
     * Besides logging, only a player entity is messaged here; the game replies to the stack's
     * command source, such as the console.
     */
    private void sendSystemMessage(Component message, List<Component> log) { log.add(message); if (entity instanceof ServerPlayer p) p.sendSystemMessage(message); }
}
