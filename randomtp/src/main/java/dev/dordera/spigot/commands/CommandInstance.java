/*
 * Binds one plugin command to this object: the constructor looks up the command by its label and
 * registers itself as the executor. Subclasses supply onExecute, and the tab-completer setters
 * return this so they can be chained after construction.
 */
package dev.dordera.spigot.commands;

import dev.dordera.spigot.SpigotPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;

public abstract class CommandInstance implements CommandInterface, CommandExecutor {

    private SpigotPlugin plugin;
    private String commandLabel;

    public CommandInstance(SpigotPlugin plugin, String commandLabel){
        this.plugin = plugin;
        this.commandLabel = commandLabel;
        getCommand().setExecutor(this);
    }

    public SpigotPlugin getPlugin() {
        return plugin;
    }

    public String getCommandLabel() {
        return commandLabel;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Aliases arrive with a different label and are ignored; returning true means Bukkit never
        // shows the usage text.
        if(label.equalsIgnoreCase(commandLabel)) onExecute(sender, command, label, args);
        return true;
    }

    public PluginCommand getCommand(){
        return plugin.getCommand(getCommandLabel());
    }

    public CommandInstance setEmptyTabCompleter(){
        getCommand().setTabCompleter(new EmptyTabCompleter(this));
        return this;
    }

    public CommandInstance setTabCompleter(TabCompleter tabCompleter){
        getCommand().setTabCompleter(tabCompleter);
        return this;
    }

}
