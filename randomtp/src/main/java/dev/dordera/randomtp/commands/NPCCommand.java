/*
 * Handles the /rtpnpc command, which lets a player with the NPC-creation permission create, remove
 * and configure random-teleport NPCs through the PlayerNPC integration, and supplies its tab
 * completion. Execution runs a chain of guards (player sender, permission, integration present)
 * and then dispatches on the first argument. Every subcommand except create first turns args[1]
 * into a numeric id and looks the NPC up in the integration's map. Tab completion follows the same
 * argument layout and also needs a valid existing id before it suggests values for the third and
 * fourth arguments.
 */
package dev.dordera.randomtp.commands;

import com.mojang.datafixers.util.Pair;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.integration.IntegrationsManager;
import dev.dordera.randomtp.messages.MessagesManager;
import dev.dordera.randomtp.player.PermissionsManager;
import dev.dordera.randomtp.teleportation.WorldOptions;
import dev.dordera.randomtp.teleportation.handlers.npc.RandomTPNPC;
import dev.dordera.randomtp.utils.ColorUtils;
import dev.dordera.spigot.SpigotPlugin;
import dev.dordera.spigot.commands.CommandInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class NPCCommand extends CommandInstance implements TabCompleter {

    public static final String LABEL = "rtpnpc";

    public NPCCommand(SpigotPlugin plugin) {
        super(plugin, LABEL);
        // Registers this instance so that onTabComplete below supplies the suggestions for the
        // command.
        setTabCompleter(this);
    }


    @Override
    public void onExecute(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
        // The cast on the next line relies on this check, so console senders stop here with an
        // error message.
        if (!(sender instanceof Player)) { MessagesManager.Message.COMMAND_ERROR_MUST_BE_PLAYER.sendMessage(sender); return; }
        Player playerSender = (Player) sender;
        if (!PermissionsManager.Permission.CREATE_NPC.has(playerSender)) { PermissionsManager.sendPermissionsMessage(playerSender); return; }
        // Checked before any argument handling, so without the integration not even the bare usage
        // list is shown.
        if (!IntegrationsManager.isUsingPlayerNPC()) {
            MessagesManager.Message.COMMAND_ERROR_NO_DEPENDENCY.sendMessage(playerSender, Pair.of("dependency", "PlayerNPC"), Pair.of("link", IntegrationsManager.PLAYERNPC_SPIGOT_LINK));
            return;
        }
        // A bare /rtpnpc prints the usage list instead of an error.
        if (args.length == 0) {
            playerSender.sendMessage(MessagesManager.Message.PLAYERNPC_COMMAND_TITLE.getValue(playerSender));
            playerSender.sendMessage("§8• §b/rtpnpc create (world) [personal/group]");
            playerSender.sendMessage("§8• §b/rtpnpc remove (id)");
            playerSender.sendMessage("§8• §3/rtpnpc setskin (id) (minecraft/mineskin) (skin)");
            playerSender.sendMessage("§8• §3/rtpnpc setdestination (id) (world)");
            playerSender.sendMessage("§8• §3/rtpnpc setpermission (id) (permission)");
            playerSender.sendMessage("§8• §3/rtpnpc setglowingcolor (id) (color)");
            playerSender.sendMessage("§8• §3/rtpnpc setfollowgaze (id) (true/false)");
            return;
        }

        // Handled before id parsing because the second argument of create is a world name, not an
        // NPC id.
        if (args[0].equalsIgnoreCase("create")) {
            if (args.length < 2) { MessagesManager.Message.COMMAND_ERROR_USAGE.sendMessage(playerSender, Pair.of("usage", "rtpnpc create (world) [personal/group]")); return; }
            World world = Bukkit.getWorld(args[1]);
            if (world == null) { MessagesManager.Message.WORLD_NO_EXIST.sendMessage(playerSender); return; }
            // The world must both be loaded on the server and have plugin options; a loaded world
            // with no options gets WORLD_NO_CONFIG.
            WorldOptions worldOptions = WorldOptions.of(world);
            if (worldOptions == null) { MessagesManager.Message.WORLD_NO_CONFIG.sendMessage(playerSender); return; }
            // Any third argument other than "group", for example "foo", leaves the type as
            // personal.
            RandomTPNPC.Type type = RandomTPNPC.Type.PERSONAL;
            if (args.length > 2 && args[2].equalsIgnoreCase("group")) type = RandomTPNPC.Type.GROUP;
            // The new NPC is placed at the player's current location.
            IntegrationsManager.getPlayerNPC().setupNPC(playerSender, playerSender.getLocation(), type, worldOptions);
            return;
        }

        // Every remaining subcommand needs an id, including unknown ones, so "/rtpnpc foo" gets
        // ID_NOT_SPECIFIED rather than the incorrect-command message at the end.
        if (args.length < 2) { MessagesManager.Message.PLAYERNPC_COMMAND_ID_NOT_SPECIFIED.sendMessage(playerSender); return; }
        // A non-number such as "abc" throws, the exception is swallowed and id stays null; "7"
        // gives 7.
        Integer id = null; try { id = Integer.valueOf(args[1]); }catch (Exception ignored) {}
        if (id == null) { MessagesManager.Message.PLAYERNPC_COMMAND_ID_NOT_VALID.sendMessage(playerSender, Pair.of("id", args[1])); return; }
        RandomTPNPC randomTPNPC = IntegrationsManager.getPlayerNPC().getMapNPC().get(id);
        // Only a known id gets past here, so an unknown subcommand with a valid id is the only way
        // to reach the final incorrect-command message.
        if (randomTPNPC == null) { MessagesManager.Message.PLAYERNPC_COMMAND_ID_NOT_FOUND.sendMessage(playerSender, Pair.of("id", "#" + id)); return; }

        if (args[0].equalsIgnoreCase("remove")) {
            // Removal is handed to the NPC's confirmation step instead of being done here.
            randomTPNPC.removeConfirmation(playerSender);
            return;
        }

        if (args[0].equalsIgnoreCase("setpermission")) {
            if (args.length < 3) { MessagesManager.Message.COMMAND_ERROR_USAGE.sendMessage(playerSender, Pair.of("usage", "rtpnpc setpermission (id) (permission)")); return; }
            randomTPNPC.setPermission(args[2]);
            // The message echoes getPermission() after the set, so it shows the value as the NPC
            // stores it.
            MessagesManager.Message.PLAYERNPC_COMMAND_SETPERMISSION_SUCCESS.sendMessage(playerSender, Pair.of("id", "#" + id), Pair.of("permission", randomTPNPC.getPermission()));
            return;
        }

        if (args[0].equalsIgnoreCase("setdestination")) {
            if (args.length < 3) { MessagesManager.Message.COMMAND_ERROR_USAGE.sendMessage(playerSender, Pair.of("usage", "rtpnpc setdestination (id) (world)")); return; }
            // Looked up by name through the options, so only worlds with plugin options are
            // accepted; the NPC stores the options' world and the message shows its colored alias.
            WorldOptions worldOptions = WorldOptions.of(args[2]);
            if (worldOptions == null) { MessagesManager.Message.COMMAND_ERROR_WORLD_NOT_RECOGNIZED.sendMessage(playerSender, Pair.of("world", args[2])); return; }
            randomTPNPC.setDestination(worldOptions.getWorld());
            MessagesManager.Message.PLAYERNPC_COMMAND_SETDESTINATION_SUCCESS.sendMessage(playerSender, Pair.of("id", "#" + id), Pair.of("destination", ColorUtils.color(worldOptions.getAlias())));
            return;
        }

        if (args[0].equalsIgnoreCase("setglowingcolor")) {
            if (args.length < 3) { MessagesManager.Message.COMMAND_ERROR_USAGE.sendMessage(playerSender, Pair.of("usage", "rtpnpc setglowingcolor (id) (color)")); return; }
            ChatColor chatColor = null;
            // "none", in any case, clears the color and leaves chatColor null, which is then
            // passed to setGlowingColor.
            boolean none = args[2].equalsIgnoreCase("none");
            if (!none) try { chatColor = ChatColor.valueOf(args[2].toUpperCase());}catch (Exception ignored) {}
            // Example: "dark_red" becomes DARK_RED and is accepted; "bold" parses but is a format,
            // not a color, so it is rejected; "purple" throws, stays null and is rejected.
            if (!none && (chatColor == null || !chatColor.isColor())) { MessagesManager.Message.COMMAND_ERROR_COLOR_NOT_RECOGNIZED.sendMessage(playerSender, Pair.of("color", args[2])); return; }
            randomTPNPC.setGlowingColor(chatColor);
            MessagesManager.Message.PLAYERNPC_COMMAND_SETGLOWINGCOLOR_SUCCESS.sendMessage(playerSender, Pair.of("id", "#" + id), Pair.of("color", none ? "§cnone" : "§a" + chatColor.name().toLowerCase()));
            return;
        }

        if (args[0].equalsIgnoreCase("setfollowgaze")) {
            if (args.length < 3) { MessagesManager.Message.COMMAND_ERROR_USAGE.sendMessage(playerSender, Pair.of("usage", "rtpnpc setfollowgaze (id) (boolean)")); return; }
            // Boolean.valueOf gives true only for "true" in any case; any other text, such as
            // "yes", quietly becomes false.
            Boolean followGaze = Boolean.valueOf(args[2]);
            randomTPNPC.setFollowGaze(followGaze);
            MessagesManager.Message.PLAYERNPC_COMMAND_SETFOLLOWGAZE_SUCCESS.sendMessage(playerSender, Pair.of("id", "#" + id), Pair.of("boolean", followGaze ? "§atrue" : "§cfalse"));
            return;
        }

        if (args[0].equalsIgnoreCase("setskin")) {
            // Needs four arguments; the whole args array is passed on, and updateSkin reads the
            // skin type and value from it.
            if (args.length < 4) { MessagesManager.Message.COMMAND_ERROR_USAGE.sendMessage(playerSender, Pair.of("usage", "rtpnpc setskin (id) (minecraft/mineskin) (skin)")); return; }
            IntegrationsManager.getPlayerNPC().updateSkin(playerSender, randomTPNPC, args);
            return;
        }

        MessagesManager.Message.PLAYERNPC_COMMAND_INCORRECT.sendMessage(playerSender, Pair.of("command", "/" + LABEL));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // Returning null instead of an empty list lets Bukkit fall back to its default completion.
        if (!label.equalsIgnoreCase(getCommandLabel())) return null;
        List<String> strings = new ArrayList<>();
        Player playerSender = sender instanceof Player ? (Player) sender : null;
        // An empty list means no suggestions at all for the console or for players without the
        // permission.
        if (playerSender == null || !PermissionsManager.Permission.CREATE_NPC.has(playerSender)) return strings;
        if (args.length == 1) {
            // Candidates are lowercase and the typed text is lowercased, so the prefix match
            // ignores case.
            Arrays.asList("create", "remove", "setpermission", "setdestination", "setglowingcolor", "setfollowgaze", "setskin").stream().filter(x -> x.startsWith(args[0].toLowerCase())).forEach(x -> strings.add(x));
        }else {
            if (args[0].equalsIgnoreCase("create")) {
                // Only worlds with plugin options are suggested, the same ones create accepts.
                if (args.length == 2) Bukkit.getWorlds().stream().filter(x -> WorldOptions.exists(x) && x.getName().toLowerCase().startsWith(args[1].toLowerCase())).forEach(x -> strings.add(x.getName()));
                if (args.length == 3) Arrays.asList("personal", "group").stream().filter(x -> x.startsWith(args[2].toLowerCase())).forEach(x -> strings.add(x));
                return strings;
            }
            // Ids are matched as text prefixes, so typing "1" suggests 1, 12 and 105.
            if (args.length == 2) IntegrationsManager.getPlayerNPC().getMapNPC().keySet().stream().filter(x -> x.toString().startsWith(args[1])).forEach(x -> strings.add(x.toString()));
            // Suggestions past the id need the id to parse and match an existing NPC.
            if (args.length < 3) return strings;
            Integer id = null; try { id = Integer.valueOf(args[1]); }catch (Exception ignored) {}
            if (id == null) return strings;
            RandomTPNPC randomTPNPC = IntegrationsManager.getPlayerNPC().getNPC(id);
            if (randomTPNPC == null) return strings;

            if (args[0].equalsIgnoreCase("setpermission")) {
                // Only the NPC's current permission is offered, and only when it starts with the
                // typed text.
                if (args.length == 3 && randomTPNPC.getPermission().toLowerCase().startsWith(args[2].toLowerCase())) strings.add(randomTPNPC.getPermission().toLowerCase());
            }else if (args[0].equalsIgnoreCase("setdestination")) {
                // Suggests the lowercased WorldOptions.format name of each configured world.
                if (args.length == 3) Bukkit.getWorlds().stream().filter(x -> WorldOptions.exists(x) && WorldOptions.format(x).toLowerCase().startsWith(args[2].toLowerCase())).forEach(x -> strings.add(WorldOptions.format(x).toLowerCase()));
            }else if (args[0].equalsIgnoreCase("setglowingcolor")) {
                if (args.length == 3) {
                    Arrays.stream(ChatColor.values()).filter(x -> x.isColor() && x.name().toLowerCase().startsWith(args[2].toLowerCase())).forEach(x -> strings.add(x.name().toLowerCase()));
                    // "none" is offered as well, matching the value that clears the color in
                    // onExecute.
                    if ("none".startsWith(args[2].toLowerCase())) strings.add("none");
                }
            }else if (args[0].equalsIgnoreCase("setfollowgaze")) {
                if (args.length == 3) List.of("true", "false").stream().filter(x -> x.startsWith(args[2].toLowerCase())).forEach(x -> strings.add(x));
            }else if (args[0].equalsIgnoreCase("setskin")) {
                if (args.length == 3) Arrays.asList("mineskin", "minecraft", "custom", "url", "npc").stream().filter(x -> x.startsWith(args[2].toLowerCase())).forEach(x -> strings.add(x));
                // Skin suggestions for the fourth argument depend on the skin type chosen in the
                // third.
                if (args.length == 4) IntegrationsManager.getPlayerNPC().getSuggestedSkins(args[2]).stream().filter(x -> x.toLowerCase().startsWith(args[3].toLowerCase())).forEach(x -> strings.add(x.toLowerCase()));
            }
        }
        return strings;
    }

    public String getPrefix() {
        return RandomTeleportPlugin.getInstance().getPrefix();
    }

}
