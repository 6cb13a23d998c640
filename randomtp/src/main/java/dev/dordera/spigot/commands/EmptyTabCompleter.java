package dev.dordera.spigot.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Suggests nothing for its command, instead of Bukkit's default list of player names.
 */
public class EmptyTabCompleter implements TabCompleter {

    private final CommandInstance commandInstance;

    public EmptyTabCompleter(CommandInstance commandInstance) {
        this.commandInstance = commandInstance;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Other labels get null, so Bukkit falls back to its own completion for them.
        if(!label.equalsIgnoreCase(commandInstance.getCommandLabel())) return null;
        // An empty list tells Bukkit there are no suggestions. Null would make it list online
        // player names.
        return new ArrayList<>();
    }

}
