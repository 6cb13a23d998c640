/*
 * Handles /rtpreload, which reloads the plugin by disabling it and loading it again, then reports
 * how long this took.
 */
package dev.dordera.randomtp.commands;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.player.PermissionsManager;
import dev.dordera.spigot.SpigotPlugin;
import dev.dordera.spigot.commands.CommandInstance;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ReloadCommand extends CommandInstance {

    public static final String LABEL = "rtpreload";

    public ReloadCommand(SpigotPlugin plugin) {
        super(plugin, LABEL);
        setEmptyTabCompleter();
    }

    @Override
    public void onExecute(CommandSender sender, Command command, String label, String[] args) {
        // Only players are permission-checked; the console can always reload.
        if (sender instanceof Player) {
            if (!PermissionsManager.Permission.ADMIN.has((Player) sender)) { PermissionsManager.sendPermissionsMessage((Player) sender); return; }
        }
        try {
            Long start = System.currentTimeMillis();
            sender.sendMessage(getPrefix() + "§7Reloading RandomTP Plugin...");
            // Disable runs before load; any exception from either is reported to the sender and
            // printed.
            RandomTeleportPlugin.getInstance().disable();
            RandomTeleportPlugin.getInstance().load();
            sender.sendMessage(getPrefix() + "§aReload complete in " + (System.currentTimeMillis() - start) + " milliseconds.");
        }catch (Exception e) {
            sender.sendMessage(getPrefix() + "§cThere was an error attempting to reload RandomTP.");
            e.printStackTrace();
        }
    }

    public String getPrefix() {
        return RandomTeleportPlugin.getInstance().getPrefix();
    }
    
}
