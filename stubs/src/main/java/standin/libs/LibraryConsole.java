// Console extension of the start example for the stand-in libraries: verbs `money P n`, `npc P id left|right`, `papi P text`,
// and the extra `where P` lines (balance; each NPC P sees: its id, the text and glow shown to P, its skin's profile).
package standin.libs;

import dev.dordera.playernpc.api.NPC;
import dev.dordera.playernpc.api.NPCLib;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

import standin.server.StandInServer;

public final class LibraryConsole {

    private LibraryConsole() {
    }

    /** Handles words[0] when it is one of this console's verbs; false otherwise. */
    public static boolean handle(StandInServer server, String[] words, PrintStream out) {
        if (words == null || words.length == 0) return false;
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "money" -> money(server, words, out);
            case "npc" -> npc(server, words, out);
            case "papi" -> papi(server, words, out);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Extra lines of `where P`. */
    public static List<String> where(Player player) {
        List<String> lines = new ArrayList<>();
        Economy economy = economy();
        if (economy != null) lines.add("balance: " + economy.format(economy.getBalance(player)));
        if (Bukkit.getPluginManager().getPlugin("PlayerNPC") == null) return lines;
        for (NPC.Global npc : NPCLib.getInstance().getAllGlobalNPCs()) {
            if (!npc.hasPlayer(player)) continue;
            NPC.Personal personal = npc.findPersonal(player);
            if (personal == null || !personal.isSpawned()) {
                lines.add("npc " + npc.getID().getFullID() + ": not shown yet");
                continue;
            }
            String skin = NPC.Skin.getProfileName(personal.getShownSkinTexture());
            lines.add("npc " + npc.getID().getFullID() + ": text [" + String.join(" | ", personal.getShownText()) + "§r]"
                    + ", glow " + (personal.isShownGlowing() ? personal.getShownGlowingColor().name() : "none")
                    + (skin != null ? ", skin of " + skin : ""));
        }
        return lines;
    }

    private static void money(StandInServer server, String[] words, PrintStream out) {
        if (words.length < 3) {
            out.println("usage: money <player> <amount>");
            return;
        }
        OfflinePlayer player = knownPlayer(server, words[1]);
        if (player == null) {
            out.println("unknown player " + words[1]);
            return;
        }
        Economy economy = economy();
        if (economy == null) {
            out.println("no economy is registered (start the stand-in plug-in Vault)");
            return;
        }
        double amount;
        try {
            amount = Double.parseDouble(words[2]);
        } catch (NumberFormatException e) {
            out.println("not an amount: " + words[2]);
            return;
        }
        if (amount < 0) {
            out.println("a balance can not be negative");
            return;
        }
        if (economy instanceof StandInEconomy standIn) standIn.setBalance(player, amount);
        else {
            double difference = amount - economy.getBalance(player);
            if (difference > 0) economy.depositPlayer(player, difference);
            else if (difference < 0) economy.withdrawPlayer(player, -difference);
        }
        out.println("[money] " + player.getName() + ": " + economy.format(economy.getBalance(player)));
    }

    private static void npc(StandInServer server, String[] words, PrintStream out) {
        if (words.length < 4 || !(words[3].equalsIgnoreCase("left") || words[3].equalsIgnoreCase("right"))) {
            out.println("usage: npc <player> <id> left|right");
            return;
        }
        Player player = server.getPlayerExact(words[1]);
        if (player == null) {
            out.println("player " + words[1] + " is not online");
            return;
        }
        NPC.Global npc = findNPC(words[2]);
        if (npc == null) {
            out.println("no NPC " + words[2]);
            return;
        }
        if (!npc.hasPlayer(player)) {
            out.println(player.getName() + " does not see NPC " + npc.getID().getFullID());
            return;
        }
        NPC.Interact.ClickType click = words[3].equalsIgnoreCase("left") ? NPC.Interact.ClickType.LEFT_CLICK : NPC.Interact.ClickType.RIGHT_CLICK;
        int actions = npc.getPersonal(player).interact(click);
        out.println("[npc] " + player.getName() + " " + words[3].toLowerCase(Locale.ROOT) + "-clicked " + npc.getID().getFullID() + " (" + actions + " action" + (actions == 1 ? "" : "s") + ")");
    }

    /** By full id "namespace:id", or by simple id (a leading '#' allowed) when exactly one plug-in has an NPC with it. */
    private static NPC.Global findNPC(String id) {
        if (NPCLib.Registry.ID.isFullValid(id)) return NPCLib.getInstance().getGlobalNPC(id);
        String simple = (id.startsWith("#") ? id.substring(1) : id).toLowerCase(Locale.ROOT);
        List<NPC.Global> matches = NPCLib.getInstance().getAllGlobalNPCs().stream().filter(n -> n.getID().getSimpleID().equals(simple)).toList();
        return matches.size() == 1 ? matches.get(0) : null;
    }

    private static void papi(StandInServer server, String[] words, PrintStream out) {
        if (words.length < 3) {
            out.println("usage: papi <player> <text>");
            return;
        }
        OfflinePlayer player = knownPlayer(server, words[1]);
        if (player == null) {
            out.println("unknown player " + words[1]);
            return;
        }
        String text = String.join(" ", Arrays.copyOfRange(words, 2, words.length));
        out.println("[papi] " + ChatColor.stripColor(PlaceholderAPI.setPlaceholders(player, text)));
    }

    private static OfflinePlayer knownPlayer(StandInServer server, String name) {
        Player online = server.getPlayerExact(name);
        if (online != null) return online;
        for (OfflinePlayer offline : server.getOfflinePlayers()) if (name.equalsIgnoreCase(offline.getName())) return offline;
        return null;
    }

    private static Economy economy() {
        if (Bukkit.getServer() == null) return null;
        RegisteredServiceProvider<Economy> registration = Bukkit.getServicesManager().getRegistration(Economy.class);
        return registration == null ? null : registration.getProvider();
    }
}
