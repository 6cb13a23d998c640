/*
 * Contract for a command handler that receives sender, command, label and arguments.
 */
package dev.dordera.spigot.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

interface CommandInterface {
    void onExecute(CommandSender sender, Command cmd, String commandLabel, String[] args);
}
