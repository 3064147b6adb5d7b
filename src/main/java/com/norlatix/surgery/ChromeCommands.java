/*
 * Registers the /chrome command tree with Brigadier. Every leaf goes through forTargets, which
 * makes it run on the caller or on an optional players argument. apply then runs a Change on each
 * player, reports a refusal or the player's capacity status, and returns how many players
 * succeeded. The Change helpers write player data, LimbAttachments or the Surgery helpers
 * directly, so no surgery procedure is involved.
 */
package com.norlatix.surgery;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.norlatix.body.BodyPart;
import com.norlatix.body.LimbAttachments;
import com.norlatix.body.LimbState;
import com.norlatix.cyberware.CyberwareCapacity;
import com.norlatix.cyberware.ImplantCategory;
import com.norlatix.cyberware.PlayerData;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /chrome} (permission level 2): chrome status, the capacity limit and whether it is enforced,
 * implants wired in or taken out directly, and limbs removed or restored, for the caller or target players.
 */
public final class ChromeCommands {

    /** A change to one player; returns why it was refused, or null once done. */
    private interface Change {
        /**
         * Can throw only when reading an argument fails.
         */
        Component apply(CommandContext<CommandSourceStack> c, ServerPlayer player) throws CommandSyntaxException;
    }

    public static void register(RegisterCommandsEvent event) {
        // The root itself has a no-op change, so /chrome or /chrome <targets> only prints each
        // player's status.
        event.getDispatcher().register(forTargets(Commands.literal("chrome").requires(s -> s.hasPermission(2)), (c, p) -> null)
                .then(Commands.literal("limit")
                        .then(forTargets(Commands.argument("percent", IntegerArgumentType.integer(0, CyberwareCapacity.MAX_LIMIT)),
                                (c, p) -> limit(p, IntegerArgumentType.getInteger(c, "percent"), true)))
                        .then(forTargets(Commands.literal("reset"), (c, p) -> limit(p, CyberwareCapacity.DEFAULT_LIMIT, false))))
                .then(Commands.literal("enforce")
                        .then(forTargets(Commands.argument("enforced", BoolArgumentType.bool()), (c, p) -> {
                            // Sets whether capacity is enforced for the player, as given by the
                            // boolean argument.
                            p.setData(PlayerData.CAPACITY_ENFORCED, BoolArgumentType.getBool(c, "enforced"));
                            return null;
                        })))
                .then(Commands.literal("install")
                        .then(Commands.argument("item", ItemArgument.item(event.getBuildContext()))
                                .then(Commands.argument("category", StringArgumentType.word())
                                        .then(forTargets(Commands.argument("index", IntegerArgumentType.integer(0)),
                                                (c, p) -> install(p, new Surgery.Request(
                                                        ItemArgument.getItem(c, "item").createItemStack(1, false),
                                                        StringArgumentType.getString(c, "category"),
                                                        IntegerArgumentType.getInteger(c, "index"), null)))))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("category", StringArgumentType.word())
                                .then(forTargets(Commands.argument("index", IntegerArgumentType.integer(0)),
                                        (c, p) -> remove(p, StringArgumentType.getString(c, "category"),
                                                IntegerArgumentType.getInteger(c, "index"))))))
                .then(Commands.literal("limb")
                        .then(Commands.literal("remove").then(forTargets(Commands.argument("part", StringArgumentType.word()),
                                (c, p) -> limb(p, StringArgumentType.getString(c, "part"), false))))
                        .then(Commands.literal("restore").then(forTargets(Commands.argument("part", StringArgumentType.word()),
                                (c, p) -> limb(p, StringArgumentType.getString(c, "part"), true))))
                        .then(forTargets(Commands.literal("core"), (c, p) -> {
                            // The core branch sets the player's limb state to LimbState.CORE
                            // whatever it was before.
                            LimbAttachments.set(p, LimbState.CORE);
                            return null;
                        }))));
    }

    /** Runs the change on the caller, or on the players of a trailing {@code targets} argument. */
    private static <T extends ArgumentBuilder<CommandSourceStack, T>> T forTargets(T node, Change change) {
        // Without targets the caller must be a player, or getPlayerOrException throws and the
        // command fails.
        return node.executes(c -> apply(c, List.of(c.getSource().getPlayerOrException()), change))
                .then(Commands.argument("targets", EntityArgument.players())
                        .executes(c -> apply(c, EntityArgument.getPlayers(c, "targets"), change)));
    }

    private static int apply(CommandContext<CommandSourceStack> c, Collection<ServerPlayer> players, Change change)
            throws CommandSyntaxException {
        // Count of players changed, which becomes the command's result.
        int done = 0;
        for (ServerPlayer player : players) {
            // A refused player gets a failure message and no status, and the loop goes on to the
            // rest.
            Component refusal = change.apply(c, player);
            if (refusal != null) {
                c.getSource().sendFailure(refusal);
                continue;
            }
            done++;
            // The status shows used capacity, limit, overflow and whether capacity is enabled,
            // read after the change, so it reflects the new values.
            c.getSource().sendSuccess(() -> Component.translatable("commands.norlatix.chrome.status",
                    player.getDisplayName(), CyberwareCapacity.used(player), CyberwareCapacity.limit(player),
                    CyberwareCapacity.overflow(player), CyberwareCapacity.enabled(player)), false);
        }
        return done;
    }

    /** A custom limit, or back to the default that follows the configured starting capacity. */
    private static Component limit(ServerPlayer player, int percent, boolean custom) {
        // reset stores DEFAULT_LIMIT with the custom flag false, so the value marks the limit as
        // not set by hand.
        player.setData(PlayerData.CAPACITY_LIMIT, percent);
        player.setData(PlayerData.CAPACITY_CUSTOM_LIMIT, custom);
        return null;
    }

    private static Component install(ServerPlayer player, Surgery.Request request) {
        ItemStack item = request.item();
        boolean limb = request.category().equals("limb");
        // Refuses an item outside the named category or not installable. For "limb" it also
        // refuses an index past the last BodyPart, for example index 6 when there are 6 parts.
        if (!Surgery.belongs(item, request.category()) || !Surgery.installable(item)
                || limb && request.index() >= BodyPart.values().length)
            return Component.translatable("commands.norlatix.chrome.not_installable", item.getHoverName(), request.category());
        // The player-specific checks in Surgery.refusal run after the item checks, and their
        // reason is passed back as is.
        Component refusal = Surgery.refusal(player, request);
        if (refusal != null) return refusal;
        Surgery.place(player, request);
        return null;
    }

    /** Takes the piece out of a socket ("arms", "operating_system", "limb" or a category key) and hands it back. */
    private static Component remove(ServerPlayer player, String category, int index) {
        ImplantCategory group = ImplantCategory.byKey(category);
        // Three names map to fixed Surgery rows. Any other name is looked up as a category key,
        // and an unknown key gives Integer.MIN_VALUE as a "no row" marker.
        int row = switch (category) {
            case "arms" -> Surgery.ARMS;
            case "operating_system" -> Surgery.OPERATING_SYSTEM;
            case "limb" -> Surgery.LIMBS;
            default -> group == null ? Integer.MIN_VALUE : group.index;
        };
        Surgery.Removal removal = new Surgery.Removal(row, index);
        // An unknown category and an empty socket both give the same "nothing to remove" message.
        if (row == Integer.MIN_VALUE || Surgery.installed(player, removal).isEmpty())
            return Component.translatable("message.norlatix.surgery_nothing_to_remove");
        Surgery.take(player, removal);
        return null;
    }

    private static Component limb(ServerPlayer player, String key, boolean restore) {
        BodyPart part;
        try {
            // Unknown part keys are turned into a refusal message instead of a command error.
            part = BodyPart.fromKey(key);
        } catch (IllegalArgumentException e) {
            return Component.translatable("commands.norlatix.chrome.unknown_part", key);
        }
        LimbState body = LimbAttachments.get(player);
        // Removing needs no check. Restoring the body uses restoreTorso. Any other part is
        // restored only if its parent is present: for example, restoring a part whose parent is
        // missing is refused and names that parent.
        if (!restore) LimbAttachments.set(player, body.remove(part));
        else if (part == BodyPart.BODY) LimbAttachments.set(player, body.restoreTorso());
        else if (part.parent() != null && body.isMissing(part.parent()))
            return Component.translatable("commands.norlatix.chrome.restore_parent", part.parent().key());
        else LimbAttachments.set(player, body.restore(part));
        return null;
    }
}
