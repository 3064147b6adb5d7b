/*
 * Builds the /humanity command tree, gated to permission level 2, and sends every branch to one of
 * two helpers. The bare status form and the strain, add and clear subcommands each come in two
 * forms: one acts on the caller and needs the source to be a player, the other takes a players
 * selector. Changes go through apply, which runs the change on each player and then reports their
 * state, so every edit echoes the resulting values. The count of reported players becomes the
 * command's result.
 */
package com.norlatix.humanity;

import com.mojang.brigadier.arguments.DoubleArgumentType;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** {@code /humanity} (permission level 2): status, strain, add and clear for the caller or target players. */
public final class HumanityCommands {

    /**
     * Both percent arguments are bounded to 0..HumanityRules.MAX, so an input such as 150 is
     * rejected during parsing before any lambda runs. The strain branch passes the percent to
     * Humanity.setStrain and the add branch passes it to Humanity.strain. The caller-only forms
     * use getPlayerOrException, which fails the command when the source is not a player, for
     * example the server console.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("humanity").requires(s -> s.hasPermission(2))
                .executes(c -> status(c.getSource(), List.of(c.getSource().getPlayerOrException())))
                .then(Commands.argument("targets", EntityArgument.players())
                        .executes(c -> status(c.getSource(), EntityArgument.getPlayers(c, "targets"))))
                .then(Commands.literal("strain")
                        .then(Commands.argument("percent", DoubleArgumentType.doubleArg(0, HumanityRules.MAX))
                                .executes(c -> apply(c.getSource(),
                                        List.of(c.getSource().getPlayerOrException()),
                                        p -> Humanity.setStrain(p, DoubleArgumentType.getDouble(c, "percent"))))
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(c -> apply(c.getSource(),
                                                EntityArgument.getPlayers(c, "targets"),
                                                p -> Humanity.setStrain(p,
                                                        DoubleArgumentType.getDouble(c, "percent")))))))
                .then(Commands.literal("add")
                        .then(Commands.argument("percent", DoubleArgumentType.doubleArg(0, HumanityRules.MAX))
                                .executes(c -> apply(c.getSource(),
                                        List.of(c.getSource().getPlayerOrException()),
                                        p -> Humanity.strain(p, DoubleArgumentType.getDouble(c, "percent"))))
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(c -> apply(c.getSource(),
                                                EntityArgument.getPlayers(c, "targets"),
                                                p -> Humanity.strain(p,
                                                        DoubleArgumentType.getDouble(c, "percent")))))))
                .then(Commands.literal("clear")
                        .executes(c -> apply(c.getSource(), List.of(c.getSource().getPlayerOrException()),
                                Humanity::clear))
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(c -> apply(c.getSource(), EntityArgument.getPlayers(c, "targets"),
                                        Humanity::clear)))));
    }

    /**
     * The change is applied to the whole collection before status reads anything back, so the
     * report shows the state after the change.
     */
    private static int apply(CommandSourceStack source, Collection<ServerPlayer> players,
                             Consumer<ServerPlayer> change) {
        players.forEach(change);
        return status(source, players);
    }

    /**
     * Sends one line per player with humanity, permanent loss, temporary strain and stored
     * suppression, in that argument order. Humanity is MAX minus the clamped loss, so a loss of
     * 37.25 is shown as 62.8. The false flag keeps the feedback from being broadcast to other
     * operators.
     */
    private static int status(CommandSourceStack source, Collection<ServerPlayer> players) {
        for (ServerPlayer player : players) {
            HumanityState s = Humanity.state(player);
            source.sendSuccess(() -> Component.translatable("commands.norlatix.humanity.status",
                    player.getDisplayName(), one(HumanityRules.humanity(s.loss())), one(s.permanent()),
                    one(s.temporary()), one(s.suppression().stored())), false);
        }
        return players.size();
    }

    /**
     * Locale.ROOT keeps the decimal separator a dot whatever the server locale is, for example
     * 62.75 becomes "62.8".
     */
    private static String one(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
