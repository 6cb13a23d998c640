// Stand-in for the Bukkit API (org.bukkit.command.SimpleCommandMap): labels, aliases and `prefix:label`, dispatch
// and tab completion.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.bukkit.entity.Player;

public class SimpleCommandMap implements CommandMap {
    /**
     * Starts empty. Bukkit's constructor takes the Server and registers built-in bukkit commands
     * such as version and plugins, and its clearCommands registers them again; this stub does
     * neither.
     */
    protected final Map<String, Command> knownCommands = new LinkedHashMap<>();

    @Override
    public void registerAll(String fallbackPrefix, List<Command> commands) {
        if (commands != null) for (Command c : commands) register(fallbackPrefix, c);
    }

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        return register(command.getName(), fallbackPrefix, command);
    }

    @Override
    public synchronized boolean register(String label, String fallbackPrefix, Command command) {
        String name = label.toLowerCase(Locale.ENGLISH).trim();
        String prefix = fallbackPrefix.toLowerCase(Locale.ENGLISH).trim();
        boolean registered = register(name, command, false, prefix);
        command.getAliases().removeIf(alias -> !register(alias, command, true, prefix));
        if (!registered) command.setLabel(prefix + ":" + name);
        command.register(this);
        return registered;
    }

    private boolean register(String label, Command command, boolean isAlias, String fallbackPrefix) {
        label = label.toLowerCase(Locale.ENGLISH).trim();
        knownCommands.put(fallbackPrefix + ":" + label, command);
        if (isAlias && knownCommands.containsKey(label)) return false;
        Command conflict = knownCommands.get(label);
        if (conflict != null && conflict.getLabel().equals(label)) return false;
        if (!isAlias) command.setLabel(label);
        knownCommands.put(label, command);
        return true;
    }

    /** The live map of labels to commands. */
    public Map<String, Command> getKnownCommands() { return knownCommands; }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) throws CommandException {
        String[] args = commandLine.split(" ");
        if (args.length == 0) return false;
        String sentCommandLabel = args[0].toLowerCase(Locale.ENGLISH);
        Command target = getCommand(sentCommandLabel);
        if (target == null) return false;
        try {
            target.execute(sender, sentCommandLabel, Arrays.copyOfRange(args, 1, args.length));
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + target, ex);
        }
        return true;
    }

    @Override
    public synchronized void clearCommands() {
        for (Command command : new ArrayList<>(knownCommands.values())) command.unregister(this);
        knownCommands.clear();
    }

    @Override
    public synchronized Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ENGLISH));
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String cmdLine) throws IllegalArgumentException {
        int spaceIndex = cmdLine.indexOf(' ');
        if (spaceIndex == -1) {
            List<String> completions = new ArrayList<>();
            String prefix = sender instanceof Player ? "/" : "";
            Map<String, Command> copy;
            synchronized (this) { copy = new LinkedHashMap<>(knownCommands); }
            for (Map.Entry<String, Command> entry : copy.entrySet()) {
                if (!entry.getValue().testPermissionSilent(sender)) continue;
                if (entry.getKey().toLowerCase(Locale.ENGLISH).startsWith(cmdLine.toLowerCase(Locale.ENGLISH))) completions.add(prefix + entry.getKey());
            }
            completions.sort(String.CASE_INSENSITIVE_ORDER);
            return completions;
        }
        String commandName = cmdLine.substring(0, spaceIndex);
        Command target = getCommand(commandName);
        if (target == null || !target.testPermissionSilent(sender)) return null;
        String[] args = cmdLine.substring(spaceIndex + 1).split(" ", -1);
        try {
            return target.tabComplete(sender, commandName, args);
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing tab-completer for '" + cmdLine + "' in " + target, ex);
        }
    }

    /**
     * Returns a list copied at the time of the call. Bukkit instead returns an unmodifiable
     * Collection view of the map's values, which follows later changes.
     */
    public synchronized List<Command> getCommands() { return Collections.unmodifiableList(new ArrayList<>(knownCommands.values())); }
}
