/*
 * Admin command that hands a world, named in its first argument, to the Chunky integration.
 * onExecute runs permission, dependency, argument, world and world-config checks in turn, sending
 * one message and stopping at the first that fails; Chunky is called only when all pass. Tab
 * completion offers the names of worlds that have options.
 */
package dev.dordera.randomtp.commands;

import com.mojang.datafixers.util.Pair;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.integration.IntegrationsManager;
import dev.dordera.randomtp.messages.MessagesManager;
import dev.dordera.randomtp.player.PermissionsManager;
import dev.dordera.randomtp.teleportation.WorldOptions;
import dev.dordera.spigot.SpigotPlugin;
import dev.dordera.spigot.commands.CommandInstance;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class GenerateCommand extends CommandInstance implements TabCompleter {

	public static final String LABEL = "rtpgenerate";

	public GenerateCommand(SpigotPlugin plugin) {
		super(plugin, LABEL);
		getCommand().setUsage("/" + LABEL + " (world)");
		setTabCompleter(this);
	}

	@Override
	public void onExecute(CommandSender sender, Command command, String label, String[] args) {
		// Only players are permission-checked; the console and other non-player senders pass
		// straight on.
		if (sender instanceof Player && !PermissionsManager.Permission.ADMIN.has((Player) sender)) {
			PermissionsManager.sendPermissionsMessage((Player) sender);
			return;
		}

		// Checked before the arguments, so without Chunky even a correct call only gets the
		// dependency message with its link.
		if(!IntegrationsManager.isUsingChunky()){
			MessagesManager.Message.COMMAND_ERROR_NO_DEPENDENCY.sendMessage(sender,
					Pair.of("dependency", "Chunky"),
					Pair.of("link", IntegrationsManager.CHUNKY_SPIGOT_LINK)
			);
			return;
		}

		if (args.length == 0){
			MessagesManager.Message.COMMAND_ERROR_USAGE.sendMessage(sender, Pair.of("usage", LABEL + " (world)"));
			return;
		}

		// Only args[0] is read and any further arguments are ignored; an unknown name gives null.
		World world = Bukkit.getWorld(args[0]);
		if(world == null){
			MessagesManager.Message.WORLD_NO_EXIST.sendMessage(sender);
			return;
		}

		// A world can exist on the server yet have no options, which yields null here.
		WorldOptions worldOptions = WorldOptions.of(world);
		if(worldOptions == null){
			MessagesManager.Message.WORLD_NO_CONFIG.sendMessage(sender);
			return;
		}

		IntegrationsManager.getChunky().command(sender, worldOptions);
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, org.bukkit.command.Command cmd, String label, String[] args) {
		// Returning null for another label leaves completion to Bukkit's default.
		if (!label.equalsIgnoreCase(getCommandLabel())) return null;

		List<String> strings = new ArrayList<>();

		// Console senders and players without admin get an empty list, never null.
		Player playerSender = sender instanceof Player ? (Player) sender : null;
		if (playerSender != null && PermissionsManager.Permission.ADMIN.has(playerSender)) {
			// Only the first argument is completed, case-insensitively: with args[0] = "wo", a
			// world named "World" that has options matches, since both sides are lower-cased.
			if (args.length == 1)
				Bukkit.getWorlds().stream()
						.filter(x -> WorldOptions.exists(x) && x.getName().toLowerCase().startsWith(args[0].toLowerCase()))
						.forEach(x -> {strings.add(x.getName());}
				);
		}
		return strings;
	}

	public String getPrefix() {
		return RandomTeleportPlugin.getInstance().getPrefix();
	}

}
