/*
 * Defines the random-teleport command registered under a configurable name. Console senders name a
 * target player and teleport them at once. Players need a use permission, and running the command
 * during an active search cancels that search. Otherwise the destination is chosen in two steps:
 * the current world's configured command destination, then an explicit world argument when the
 * config allows it, before a confirmed teleport starts. Tab completion suggests worlds to players
 * and player names, then worlds, to the console.
 */
package dev.dordera.randomtp.commands;

import com.mojang.datafixers.util.Pair;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.config.ConfigValue;
import dev.dordera.randomtp.messages.MessagesManager;
import dev.dordera.randomtp.player.PermissionsManager;
import dev.dordera.randomtp.teleportation.PersonalTeleportationHandler;
import dev.dordera.randomtp.teleportation.SearchTask;
import dev.dordera.randomtp.teleportation.TeleportationHandler;
import dev.dordera.randomtp.teleportation.WorldOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TeleportCommand extends Command {

    public static final String DEFAULT_COMMAND ="randomtp";

    public TeleportCommand(String name) {
        super(name);
        super.setDescription("This command will teleport you to a random location.");
        // When registered under another name, "randomtp" is added as an alias so the default label
        // still works.
        if (!name.equalsIgnoreCase(DEFAULT_COMMAND)) super.setAliases(Arrays.asList(DEFAULT_COMMAND));
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean execute(CommandSender sender, String cmd, String[] args) {
        // The global config switch is checked first, so a disabled command refuses both console
        // and players.
        if (!ConfigValue.COMMAND_ENABLED.get()) { MessagesManager.Message.COMMAND_DISABLED.sendMessage(sender); return true; }
        if (!(sender instanceof Player)) {
            if (args.length < 1) { MessagesManager.Message.COMMAND_ERROR_USAGE.sendMessage(sender, Pair.of("usage", super.getName() + " (playerName) [world]")); return true; }
            // Console usage: the first argument is an exact player name, and the optional second
            // is a world, otherwise the target's own world.
            Player targetPlayer = Bukkit.getPlayerExact(args[0]);
            if (targetPlayer == null) { MessagesManager.Message.COMMAND_ERROR_PLAYER_NOT_FOUND.sendMessage(sender); return true; }
            TeleportationHandler.getPlayerPersonalHandler(targetPlayer).teleportTo(targetPlayer, args.length > 1 ? Bukkit.getWorld(args[1]) : targetPlayer.getWorld());
            return true;
        }
        Player player = (Player) sender;
        if (!PermissionsManager.Permission.USE.has(player) && !PermissionsManager.Permission.USE_COMMAND.has(player)) { PermissionsManager.sendPermissionsMessage(player); return true; }
        // Running the command again during a search cancels it instead of starting a new one.
        if (SearchTask.isSearching(player)) {
            SearchTask.getSearching(player).cancel(player, SearchTask.Reason.DECISION);
            return true;
        }
        World world = player.getWorld();
        // If the current world has options, it must allow the command, and its command destination
        // is where the player goes.
        if (WorldOptions.exists(player.getWorld())) {
            WorldOptions worldOptions = WorldOptions.of(player.getWorld());
            if (!worldOptions.isCommandEnabled()) { MessagesManager.Message.WORLD_DISABLED_COMMAND.sendMessage(player); return true;}
            WorldOptions destination = WorldOptions.of(worldOptions.getCommandDestination());
            if (destination == null)  { MessagesManager.Message.WORLD_NO_CONFIG.sendMessage(player); return true; }
            world = destination.getWorld();
        }
        // An explicit world argument overrides the configured destination, but only when the
        // config allows other worlds, and the world must exist, have options and allow the
        // command.
        if (args.length >= 1 && ConfigValue.COMMAND_TO_OTHER_WORLDS.get()) {
            world = Bukkit.getWorld(args[0]);
            if (world == null) { MessagesManager.Message.WORLD_NO_EXIST.sendMessage(player); return true; }
            WorldOptions worldOptions = WorldOptions.of(world);
            if (worldOptions == null)  { MessagesManager.Message.WORLD_NO_CONFIG.sendMessage(player); return true; }
            if (!worldOptions.isCommandEnabled())  { MessagesManager.Message.WORLD_DISABLED_COMMAND.sendMessage(player); return true; }
        }
        try {
            PersonalTeleportationHandler<Player> handler = TeleportationHandler.getPlayerPersonalHandler(player);
            handler.confirmTeleport(player, world, null, () -> {

            });
        }catch (Exception e) {
            player.sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§cThere was an error trying to do RandomTP, please contact an administrator.");
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException {
        List<String> strings = new ArrayList<>();
        if (sender instanceof Player) {
            // Players get world suggestions only for the first argument and only when other worlds
            // are allowed.
            if (args.length > 1 || !ConfigValue.COMMAND_TO_OTHER_WORLDS.get()) return strings;
            // Only worlds with options that allow the command are suggested.
            if (args.length == 1) Bukkit.getWorlds().stream().filter(x -> WorldOptions.exists(x) && WorldOptions.of(x).isCommandEnabled() && x.getName().toLowerCase().startsWith(args[0].toLowerCase())).forEach(x -> strings.add(x.getName()));
        }else {
            if (args.length > 2) return strings;
            // The console gets online player names first, then configured worlds as the second
            // argument.
            if (args.length == 1) Bukkit.getOnlinePlayers().stream().filter(x -> x.getName().toLowerCase().startsWith(args[0].toLowerCase())).forEach(x -> strings.add(x.getName()));
            if (args.length == 2) Bukkit.getWorlds().stream().filter(x -> WorldOptions.exists(x) && x.getName().toLowerCase().startsWith(args[1].toLowerCase())).forEach(x -> strings.add(x.getName()));
        }
        return strings;
    }
}
