// The start example (the host's part): starts the stand-in server in a folder with a plug-in jar and the stand-in
// plug-ins named, then runs console lines from standard input (piped or typed) until `stop` or the end of input.
// Usage: <serverFolder> <pluginJar> [StandInPluginName ...]
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.boss.KeyedBossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import standin.libs.LibraryConsole;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: standin.server.Main <serverFolder> <pluginJar> [StandInPluginName ...]");
            System.exit(2);
        }
        StandInServer server = StandInServer.start(new File(args[0]));
        try {
            for (String name : Arrays.asList(args).subList(2, args.length)) server.loadStandInPlugin(name);
            server.loadPlugin(new File(args[1]));
            server.enablePlugins();
            boolean echo = System.console() == null;
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (echo && !line.isBlank()) ConsoleOutput.println("> " + line);
                if (!execute(server, line, System.out)) break;
            }
        } finally {
            server.stop();
        }
        System.exit(0);
    }

    /** Runs one console line; false for `stop`. */
    public static boolean execute(StandInServer server, String line, PrintStream out) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return true;
        if (trimmed.startsWith("/")) {
            server.dispatch(server.getConsole(), trimmed.substring(1));
            return true;
        }
        String[] words = trimmed.split("\\s+");
        try {
            switch (words[0].toLowerCase(Locale.ROOT)) {
                case "stop" -> { return false; }
                case "tick" -> {
                    int n = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    server.tick(n);
                    out.println("Ticked " + n + " (now tick " + server.getCurrentTick() + ")");
                }
                case "join" -> {
                    need(words, 2, "join P [world]");
                    World world = words.length > 2 ? world(server, words[2]) : null;
                    StandInPlayer player = server.join(words[1], world);
                    out.println(player.getName() + " is in " + place(player.getLocation()));
                }
                case "quit" -> {
                    need(words, 2, "quit P");
                    server.quit(player(server, words[1]));
                }
                case "op" -> {
                    need(words, 2, "op P");
                    server.getOfflinePlayer(words[1]).setOp(true);
                    out.println("Made " + words[1] + " a server operator");
                }
                case "deop" -> {
                    need(words, 2, "deop P");
                    server.getOfflinePlayer(words[1]).setOp(false);
                    out.println("Made " + words[1] + " no longer a server operator");
                }
                case "perm" -> {
                    need(words, 3, "perm P node");
                    server.permissionsOf(server.getOfflinePlayer(words[1]).getUniqueId()).add(words[2].toLowerCase(Locale.ENGLISH));
                    out.println("Granted " + words[2] + " to " + words[1]);
                }
                case "as" -> {
                    need(words, 3, "as P /cmd ...");
                    String command = trimmed.split("\\s+", 3)[2];
                    server.dispatch(sender(server, words[1]), command.startsWith("/") ? command.substring(1) : command);
                }
                case "tab" -> {
                    need(words, 3, "tab P /partial");
                    String partial = line.stripLeading().split("\\s+", 3)[2];
                    out.println("Completions: " + server.tabComplete(sender(server, words[1]), partial.startsWith("/") ? partial.substring(1) : partial));
                }
                case "sign" -> {
                    need(words, 5, "sign P x y z l1|l2|l3|l4");
                    StandInPlayer player = player(server, words[1]);
                    Block block = block(player, words);
                    String text = words.length > 5 ? trimmed.split("\\s+", 6)[5] : "";
                    SignChangeEvent event = player.placeSign(block, text.split("\\|", -1));
                    out.println(event.isCancelled() ? "Sign change cancelled: the sign at " + coordinates(block) + " was removed"
                            : "Sign at " + coordinates(block) + ": " + strip(String.join(" | ", event.getLines())));
                }
                case "click" -> {
                    need(words, 6, "click P x y z left|right");
                    StandInPlayer player = player(server, words[1]);
                    Block block = block(player, words);
                    Action action = words[5].equalsIgnoreCase("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
                    PlayerInteractEvent event = player.click(block, action);
                    out.println(player.getName() + " " + (action == Action.LEFT_CLICK_BLOCK ? "left" : "right") + "-clicked " + block.getType() + " at " + coordinates(block)
                            + (event.useInteractedBlock() == org.bukkit.event.Event.Result.DENY ? " (use of the block denied)" : ""));
                }
                case "break" -> {
                    need(words, 5, "break P x y z");
                    StandInPlayer player = player(server, words[1]);
                    Block block = block(player, words);
                    String type = block.getType().name();
                    BlockBreakEvent event = player.breakBlock(block);
                    out.println(event.isCancelled() ? "Breaking " + type + " at " + coordinates(block) + " was cancelled" : player.getName() + " broke " + type + " at " + coordinates(block));
                }
                case "sneak" -> {
                    need(words, 2, "sneak P");
                    StandInPlayer player = player(server, words[1]);
                    boolean changed = player.toggleSneak();
                    out.println(!changed ? "Sneak toggle cancelled" : player.getName() + (player.isSneaking() ? " is sneaking" : " stopped sneaking"));
                }
                case "move" -> {
                    need(words, 5, "move P x y z [world]");
                    StandInPlayer player = player(server, words[1]);
                    World world = words.length > 5 ? world(server, words[5]) : player.getWorld();
                    Location to = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                    boolean moved = player.moveTo(to);
                    out.println(moved ? player.getName() + " moved to " + place(player.getLocation()) : "Move cancelled; " + player.getName() + " stays at " + place(player.getLocation()));
                }
                case "damage" -> {
                    need(words, 3, "damage P n");
                    StandInPlayer player = player(server, words[1]);
                    int deaths = player.getDeaths();
                    boolean applied = player.damage(Double.parseDouble(words[2]), DamageCause.ENTITY_ATTACK);
                    out.println(!applied ? "Damage cancelled" : player.getDeaths() > deaths ? player.getName() + " died and respawned at " + place(player.getLocation())
                            : player.getName() + " has " + player.getHealth() + " health");
                }
                case "level" -> {
                    need(words, 3, "level P n");
                    StandInPlayer player = player(server, words[1]);
                    player.setLevel(Integer.parseInt(words[2]));
                    out.println(player.getName() + " is at level " + player.getLevel());
                }
                case "locale" -> {
                    need(words, 3, "locale P tag");
                    StandInPlayer player = player(server, words[1]);
                    player.setLocale(words[2]);
                    out.println(player.getName() + "'s locale is " + player.getLocale());
                }
                case "advance" -> {
                    need(words, 3, "advance P key");
                    StandInPlayer player = player(server, words[1]);
                    NamespacedKey key = NamespacedKey.fromString(words[2]);
                    if (key == null || server.getAdvancement(key) == null) out.println("Unknown advancement " + words[2]);
                    else if (!player.award(key)) out.println(player.getName() + " already has the advancement " + key);
                }
                case "dragon" -> {
                    need(words, 2, "dragon kill");
                    if (!words[1].equalsIgnoreCase("kill")) throw new IllegalArgumentException("Usage: dragon kill");
                    boolean killed = false;
                    for (World world : server.getWorlds()) if (world instanceof StandInWorld w && w.getEnvironment() == World.Environment.THE_END) killed |= w.killDragon();
                    out.println(killed ? "The ender dragon was killed" : "There is no living ender dragon");
                }
                case "slot" -> {
                    need(words, 3, "slot P n");
                    StandInPlayer player = player(server, words[1]);
                    InventoryClickEvent event = player.clickSlot(Integer.parseInt(words[2]));
                    out.println(event == null ? player.getName() + " has no inventory open"
                            : player.getName() + " clicked slot " + words[2] + (event.isCancelled() ? " (cancelled)" : ""));
                }
                case "where" -> {
                    need(words, 2, "where P");
                    where(player(server, words[1]), server).forEach(out::println);
                }
                default -> {
                    if (!LibraryConsole.handle(server, words, out)) out.println("Unknown console line: " + trimmed);
                }
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            out.println(e.getMessage());
        }
        return true;
    }

    /** The lines of `where P`. */
    public static List<String> where(StandInPlayer player, StandInServer server) {
        List<String> lines = new ArrayList<>();
        lines.add(player.getName() + ": " + place(player.getLocation()) + ", level " + player.getLevel() + ", health " + player.getHealth()
                + (player.isSneaking() ? ", sneaking" : "") + (player.isOp() ? ", op" : ""));
        List<String> effects = new ArrayList<>();
        for (PotionEffect e : player.getActivePotionEffects()) {
            effects.add(e.getType().getName() + " " + (e.getAmplifier() + 1) + " (" + (e.getDuration() > 1_000_000_000 ? "endless" : e.getDuration() + " ticks") + ")");
        }
        lines.add("effects: " + (effects.isEmpty() ? "none" : String.join(", ", effects)));
        InventoryView view = player.getOpenInventory();
        if (view.getType() == InventoryType.CRAFTING) {
            lines.add("open inventory: none");
        } else {
            List<String> items = new ArrayList<>();
            ItemStack[] contents = view.getTopInventory().getContents();
            for (int i = 0; i < contents.length; i++) if (contents[i] != null) items.add(i + " " + item(contents[i]));
            lines.add("open inventory: " + strip(view.getTitle()) + " [" + String.join(", ", items) + "]");
        }
        for (Map.Entry<String, String[]> sign : player.getSignChanges().entrySet()) {
            lines.add("sign lines sent at " + sign.getKey() + ": " + strip(String.join(" | ", sign.getValue())));
        }
        server.getBossBars().forEachRemaining((KeyedBossBar bar) -> {
            if (bar.getPlayers().contains(player)) lines.add("boss bar: " + strip(bar.getTitle()) + " (" + bar.getColor() + ", " + Math.round(bar.getProgress() * 100) + "%)");
        });
        for (String extra : LibraryConsole.where(player)) lines.add(strip(extra));
        return lines;
    }

    private static String item(ItemStack item) {
        String name = item.hasItemMeta() && item.getItemMeta().hasDisplayName() ? " \"" + strip(item.getItemMeta().getDisplayName()) + "\"" : "";
        return item.getType() + (item.getAmount() != 1 ? " x" + item.getAmount() : "") + name;
    }

    private static String place(Location l) {
        return l.getWorld().getName() + " " + l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ();
    }

    private static String coordinates(Block b) { return b.getX() + " " + b.getY() + " " + b.getZ(); }

    private static String strip(String s) { return ChatColor.stripColor(s); }

    private static void need(String[] words, int count, String usage) {
        if (words.length < count) throw new IllegalArgumentException("Usage: " + usage);
    }

    private static World world(StandInServer server, String name) {
        World world = server.getWorld(name);
        if (world == null) throw new IllegalArgumentException("No world named " + name);
        return world;
    }

    private static StandInPlayer player(StandInServer server, String name) {
        StandInPlayer player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static CommandSender sender(StandInServer server, String name) {
        return name.equalsIgnoreCase("console") ? server.getConsole() : player(server, name);
    }

    private static Block block(Player player, String[] words) {
        return player.getWorld().getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
    }
}
