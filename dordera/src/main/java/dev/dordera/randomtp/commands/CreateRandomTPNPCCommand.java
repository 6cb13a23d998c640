/*
 * Handles the NPC-creation command for players. It checks the permission, the NPC dependency and
 * the arguments, and confirms the world has an alias in the config. It then fetches a skin by
 * player name asynchronously and, back on the main thread, asks the NPC manager to place the NPC
 * where the sender stood. Tab completion offers world names for the first argument and online
 * player names for the second.
 */
package dev.dordera.randomtp.commands;

import dev.dordera.playernpc.api.NPC;
import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.config.ConfigManager;
import dev.dordera.randomtp.dependencies.DependenciesManager;
import dev.dordera.randomtp.player.users.User;
import dev.dordera.spigot.SpigotPlugin;
import dev.dordera.spigot.commands.CommandInstance;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class CreateRandomTPNPCCommand extends CommandInstance implements TabCompleter {

    public CreateRandomTPNPCCommand(SpigotPlugin plugin) {
        super(plugin, "createrandomtpnpc");
        setTabCompleter(this);
    }

    @Override
    public void onExecute(CommandSender sender, Command command, String label, String[] args) {
        if(!(sender instanceof Player)){
            sender.sendMessage(getPrefix() + "You must be a player to do this.");
            return;
        }else{
            final Player p = (Player) sender;
            // admin is true, so with permissions turned off only operators pass.
            if(!RandomTeleportPlugin.getInstance().hasPermission(p,  "create.npc", true)) {
                User.getUser(p).sendPermissionsMessage();
                return;
            }
            else if(!DependenciesManager.isPlayerNPCDependency()) {
                p.sendMessage(getPrefix() + "§7You must use §ePlayerNPC §7dependency to use this. Download it at");
                p.sendMessage("§e" + DependenciesManager.PLAYERNPC_SPIGOT_LINK);
                return;
            }
            else if (args.length < 2){
                p.sendMessage(getPrefix() + "§7Usage: §c/createrandomtpnpc (world) (playerSkin)");
                return;
            }
            else{
                // The position is captured before the skin lookup, so the NPC goes where the
                // player stood when running the command, even if they move during the fetch.
                Location location = p.getLocation();
                String worldName = args[0];
                // A world counts as configured when worlds.<lower-case name>.alias exists. The
                // world itself does not have to be loaded on the server.
                if(!ConfigManager.getConfig().contains("worlds." + worldName.toLowerCase() + ".alias")){
                    p.sendMessage(getPrefix() + "§cThis world doesn't exist on RandomTP configuration file.");
                    return;
                }
                String playerSkin = args[1];
                p.sendMessage(getPrefix() + "§7Creating an NPC for the world " + ConfigManager.getConfigMsgSimple("worlds." + worldName.toLowerCase() + ".alias") + "§7...");
                p.sendMessage(getPrefix() + "§7Trying to fetch skin of " + playerSkin);
                // The callback may run off the main thread, so the NPC is set up in a task
                // scheduled back onto it. A null skin means no player with that name was found.
                NPC.Skin.Minecraft.fetchSkinAsync(RandomTeleportPlugin.getInstance(), playerSkin, (skin) -> {
                    if(skin == null){
                        p.sendMessage(getPrefix() + "There was an error trying to download the player skin. We cannot found any player with that name.");
                        return;
                    }else{
                        Bukkit.getScheduler().runTask(getPlugin(), () -> {
                            RandomTeleportPlugin.getInstance().getDependenciesManager().getPlayerNPCManager().setupNPC(p, location, worldName, skin);
                        });
                    }
                });
            }
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // Returns null for any label other than this command's own, which leaves completion to the
        // server's default.
        if(!label.equalsIgnoreCase(getCommandLabel())) return null;
        List<String> strings = new ArrayList<>();
        Player p = sender instanceof Player ? (Player) sender : null;
        // Non-players, and players who are neither operators nor holders of randomtp.*, get an
        // empty list. This check uses the fixed randomtp prefix, not hasPermission.
        if(p == null || (!p.isOp() && !p.hasPermission("randomtp.*"))) return strings;
        // World names that contain a space are skipped, since a space would split the argument.
        if(args.length  == 1) Bukkit.getWorlds().stream().filter(x -> !x.getName().contains(" ") && x.getName().toLowerCase().startsWith(args[0].toLowerCase())).forEach(x -> strings.add(x.getName()));
        if(args.length  == 2) Bukkit.getOnlinePlayers().stream().filter(x -> x.getName().toLowerCase().startsWith(args[1].toLowerCase())).forEach(x -> strings.add(x.getName()));
        return strings;
    }

    public String getPrefix(){
        return RandomTeleportPlugin.getInstance().getPrefix();
    }

}
