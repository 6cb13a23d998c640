/*
 * Defines the main random-teleport command, whose name is chosen at construction; randomtp is
 * added as an alias when that name differs. Console senders name a player and an optional world.
 * Players need the use or use.command permission and are teleported in their current world, or in
 * a world given as the first argument when command-all-worlds is on. Tab completion follows the
 * same split between console and player senders.
 */
package dev.dordera.randomtp.commands;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.config.ConfigManager;
import dev.dordera.randomtp.player.users.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.ChatMessageType;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RandomTPCommand extends Command {

    public RandomTPCommand(String name) {
        super(name);
        super.setDescription("This command will teleport you to a random location.");
        // No alias is added when the name is already randomtp, since it would only repeat the
        // name.
        if(!name.equalsIgnoreCase("randomtp")) super.setAliases(Arrays.asList("randomtp"));
    }

    @Override
    public boolean execute(CommandSender sender, String cmd, String[] args) {
        if(!(sender instanceof Player)){
            // The console has no world of its own, so a target player is required. For example,
            // "<command> <player> world_nether" uses world_nether, and without a second argument
            // null is passed.
            if(args.length < 1) {
                sender.sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "Use /" + super.getName() + " (playerName) [world]");
                return true;
            }
            // getPlayerExact needs the full online name, matched without regard to case.
            Player player = Bukkit.getPlayerExact(args[0]);
            if(player == null){
                sender.sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§cPlayer not found.");
                return true;
            }
            User user = User.getUser(player);
            // This console path skips the permission and disabled-command checks that apply to
            // players.
            user.teleport((args.length > 1) ? args[1] : null);
            return true;
        }else{
            final Player p = (Player) sender;
            final User user = User.getUser(p);
            if(!RandomTeleportPlugin.getInstance().hasPermission(p, "use", false) && !RandomTeleportPlugin.getInstance().hasPermission(p, "use.command", false)){
                user.sendPermissionsMessage();
            }
            else if(ConfigManager.getConfig().getBoolean("worlds." + p.getWorld().getName().toLowerCase() + ".disable-command")) {
                user.sendMessage(ChatMessageType.ACTION_BAR, ConfigManager.getConfigMsg("messages.world.disabled-command"));
            }
            else if (args.length >= 1 && ConfigManager.getConfig().getBoolean("command-all-worlds")){
                // A world argument is accepted only when that world is loaded and has a
                // disable-command key in the config; otherwise the no-exist message is shown.
                // Without command-all-worlds, arguments are ignored and the current world is used.
                if(Bukkit.getWorld(args[0]) != null && ConfigManager.getConfig().contains("worlds." + args[0].toLowerCase() + ".disable-command")){
                    if(ConfigManager.getConfig().getBoolean("worlds." + args[0].toLowerCase() + ".disable-command")) {
                        user.sendMessage(ChatMessageType.ACTION_BAR, ConfigManager.getConfigMsg("messages.world.disabled-command"));
                    }else{
                        // Errors thrown while starting the teleport are shown to the player and
                        // logged rather than passed to the server's command handler.
                        try{
                            user.teleport(args[0]);
                        }catch (Exception e){
                            p.sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§cThere was an error trying to do RandomTP, please contact an administrator.");
                            e.printStackTrace();
                        }
                    }
                } else user.sendMessage(ChatMessageType.ACTION_BAR, ConfigManager.getConfigMsg("messages.world.no-exist"));
            }
            else{
                try{
                    user.teleport(null);
                }catch (Exception e){
                    p.sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§cThere was an error trying to do RandomTP, please contact an administrator.");
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException {
        List<String> strings = new ArrayList<>();
        if(sender instanceof Player){
            // Players get suggestions only for the first argument and only when command-all-worlds
            // is on. Worlds with disable-command set are left out.
            if(args.length > 1 || !ConfigManager.getConfig().getBoolean("command-all-worlds")) return strings;
            if(args.length  == 1) Bukkit.getWorlds().stream().filter(x -> !ConfigManager.getConfig().getBoolean("worlds." + x.getName().toLowerCase() + ".disable-command") && x.getName().toLowerCase().startsWith(args[0].toLowerCase())).forEach(x -> strings.add(x.getName()));
        }else{
            // The console completes a player name first, then a world name without spaces.
            if(args.length > 2) return strings;
            if(args.length  == 1) Bukkit.getOnlinePlayers().stream().filter(x -> x.getName().toLowerCase().startsWith(args[0].toLowerCase())).forEach(x -> strings.add(x.getName()));
            if(args.length  == 2) Bukkit.getWorlds().stream().filter(x -> !x.getName().contains(" ") && x.getName().toLowerCase().startsWith(args[1].toLowerCase())).forEach(x -> strings.add(x.getName()));
        }
        return strings;
    }

}
