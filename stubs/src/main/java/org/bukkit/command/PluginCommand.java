// Stand-in for the Bukkit API (org.bukkit.command.PluginCommand): a command declared in a plug-in's plugin.yml.
package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command implements PluginIdentifiableCommand {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    /** Public here so the stand-in server can build them (protected in Bukkit). */
    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.executor = owner;
        this.owningPlugin = owner;
        this.usageMessage = "";
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!owningPlugin.isEnabled()) {
            throw new CommandException("Cannot execute command '" + commandLabel + "' in plugin " + owningPlugin.getDescription().getFullName() + " - plugin is disabled.");
        }
        if (!testPermission(sender)) return true;
        boolean success;
        try {
            success = executor.onCommand(sender, this, commandLabel, args);
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing command '" + commandLabel + "' in plugin " + owningPlugin.getDescription().getFullName(), ex);
        }
        if (!success && usageMessage.length() > 0) {
            for (String line : usageMessage.replace("<command>", commandLabel).split("\n")) sender.sendMessage(line);
        }
        return success;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor == null ? owningPlugin : executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override
    public Plugin getPlugin() { return owningPlugin; }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws CommandException, IllegalArgumentException {
        // Bukkit first rejects a null sender, alias or args with IllegalArgumentException; this
        // stub has no such checks.
        List<String> completions = null;
        try {
            if (completer != null) completions = completer.onTabComplete(sender, this, alias, args);
            if (completions == null && executor instanceof TabCompleter tab) completions = tab.onTabComplete(sender, this, alias, args);
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception during tab completion for command '/" + alias + ' ' + String.join(" ", args) + "' in plugin " + owningPlugin.getDescription().getFullName(), ex);
        }
        return completions == null ? super.tabComplete(sender, alias, args) : completions;
    }

    /**
     * Bukkit puts the plug-in name inside the parentheses, as Class(name, Plugin); this stub
     * appends it after them.
     */
    @Override
    public String toString() { return super.toString() + ", " + owningPlugin.getDescription().getFullName(); }
}
