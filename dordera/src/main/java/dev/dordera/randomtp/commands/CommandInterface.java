/*
 * Contract for plugin commands: receives the sender, command, label and arguments.
 */
package dev.dordera.randomtp.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

interface CommandInterface {

    void onExecute(CommandSender sender, Command cmd, String label, String[] args);

}
