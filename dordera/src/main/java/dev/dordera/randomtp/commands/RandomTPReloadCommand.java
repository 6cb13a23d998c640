/*
 * Reloads the config file, then ConfigManager's own state, and, when the NPC dependency is
 * present, the NPCs. The sender is told the time taken in milliseconds. Players need the reload
 * permission; the console is always allowed.
 */
package dev.dordera.randomtp.commands;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.dependencies.DependenciesManager;
import dev.dordera.randomtp.player.users.User;
import dev.dordera.spigot.SpigotPlugin;
import dev.dordera.spigot.commands.CommandInstance;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RandomTPReloadCommand extends CommandInstance {

    public RandomTPReloadCommand(SpigotPlugin plugin) {
        super(plugin, "randomtpreload");
        setEmptyTabCompleter();
    }

    @Override
    public void onExecute(CommandSender sender, Command command, String label, String[] args) {
        // admin is true, so with permissions off only operators may reload.
        if(sender instanceof Player && !RandomTeleportPlugin.getInstance().hasPermission((Player)sender, "reload", true)){
            User.getUser((Player)sender).sendPermissionsMessage();
        }else{
            try{
                Long start = System.currentTimeMillis();
                sender.sendMessage(getPrefix() + "§7Reloading configuration...");
                // The file is reloaded before loadConfig() and loadNPCs(), so both read the new
                // values.
                getPlugin().reloadConfig();
                RandomTeleportPlugin.getInstance().getConfigManager().loadConfig();
                if(DependenciesManager.isPlayerNPCDependency()) RandomTeleportPlugin.getInstance().getDependenciesManager().getPlayerNPCManager().loadNPCs();
                sender.sendMessage(getPrefix() + "§aReload complete in " + (System.currentTimeMillis() - start) + " milliseconds.");
            }catch (Exception e){
                sender.sendMessage(getPrefix() + "§cThere was an error attempting to reload RandomTP.");
                e.printStackTrace();
            }
        }
    }

    public String getPrefix(){
        return RandomTeleportPlugin.getInstance().getPrefix();
    }
}
