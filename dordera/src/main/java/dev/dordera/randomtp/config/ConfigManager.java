/*
 * Fills the plugin's config with defaults and turns stored message strings into text ready for
 * chat. Construction runs loadConfig once. It writes the header, adds per-world and global
 * defaults, copies them into the live config, and saves only when the key set grew. The static
 * lookups read the plugin instance's config at call time, so they see whatever loadConfig or later
 * set calls left there. Messages get their {prefix} and {command} placeholders replaced, and every
 * ampersand becomes the section sign that Bukkit reads as a color code marker.
 */
package dev.dordera.randomtp.config;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.dependencies.DependenciesManager;
import dev.dordera.randomtp.nms.spigot.NMSFileConfiguration;
import dev.dordera.randomtp.utils.LocationUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private RandomTeleportPlugin randomTeleportPlugin;

    /**
     * loadConfig runs inside the constructor, so defaults are in place before other code reads
     * messages through the static getters.
     */
    public ConfigManager(RandomTeleportPlugin randomTeleportPlugin){
        this.randomTeleportPlugin = randomTeleportPlugin;
        this.loadConfig();
    }

    public void loadConfig(){
        FileConfiguration config = this.getConfig();
        //Header
        NMSFileConfiguration.setHeader(config, Arrays.asList(
                "Random Teleport by ExampleDev",
                "Spigot: " + this.getRandomTeleportPlugin().getSpigotResource(),
                "",
                "Compatible with PlayerNPC API",
                "Spigot: " + DependenciesManager.PLAYERNPC_SPIGOT_LINK,
                "",
                "Compatible with Vault (Economy)",
                "Spigot: " + DependenciesManager.VAULT_SPIGOT_LINK,
                "Use {price} placeholder on signs and messages."
        ));
        // Every nested key path present before the defaults below are added; it is compared with
        // the key set after copyDefaults to decide whether to save.
        Set<String> previous = getConfig().getKeys(true);
        // Only worlds loaded at this moment get a section, so a world loaded later has no defaults
        // until loadConfig runs again.
        for(World world : Bukkit.getWorlds()){
            // The alias color follows the dimension: green for normal worlds, red for the nether
            // and yellow for the end. A nether world gets "&c&l" followed by its replaced name.
            String color = "&a";
            if(world.getEnvironment().equals(World.Environment.NETHER)) color = "&c";
            if(world.getEnvironment().equals(World.Environment.THE_END)) color = "&e";
            // Keys use the lower-cased world name, so "World" and "world" share one section. The
            // default area runs from -10000 to 10000 on both axes.
            config.addDefault("worlds." + world.getName().toLowerCase() + ".max-x", 10000);
            config.addDefault("worlds." + world.getName().toLowerCase() + ".max-z", 10000);
            config.addDefault("worlds." + world.getName().toLowerCase() + ".min-x", -10000);
            config.addDefault("worlds." + world.getName().toLowerCase() + ".min-z", -10000);
            config.addDefault("worlds." + world.getName().toLowerCase() + ".alias", color + "&l" + LocationUtils.getReplacedWorldName(world.getName()));
            config.addDefault("worlds." + world.getName().toLowerCase() + ".prevent-regions", false);
            config.addDefault("worlds." + world.getName().toLowerCase() + ".world-command", world.getName().toLowerCase());
            config.addDefault("worlds." + world.getName().toLowerCase() + ".disable-command", false);
            config.addDefault("worlds." + world.getName().toLowerCase() + ".price", 100.0);
        }
        config.addDefault("autoUpdate", true);
        config.addDefault("use-permissions", true);
        config.addDefault("cooldown-sec", 30);
        config.addDefault("max-search-sec", 30);
        config.addDefault("invincible-seconds", 5);
        config.addDefault("command", "randomtp");
        config.addDefault("command-all-worlds", false);
        config.addDefault("avoid-blocks", Arrays.asList(
                "OAK_LEAVES", "SPRUCE_LEAVES", "BIRCH_LEAVES", "JUNGLE_LEAVES", "ACACIA_LEAVES", "DARK_OAK_LEAVES"
        ));
        config.addDefault("sign-line.1", "&b&lRandomTP");
        config.addDefault("sign-line.2", "&a{world}");
        config.addDefault("sign-line.3", "");
        config.addDefault("sign-line.4", "&eClick to teleport");
        config.addDefault("messages.prefix", "&8&l[&b&lRandomTP&8&l]");
        config.addDefault("messages.permissions", "{prefix} &cYou don't have permission to do this.");
        config.addDefault("messages.sign.permissions", "{prefix} &cYou do not have permissions to create randomtp signs.");
        config.addDefault("messages.sign.create", "{prefix} &aYou have created a sign for world {world}.");
        config.addDefault("messages.sign.shift", "&7To remove a sign press &cshift + left click");
        config.addDefault("messages.world.no-exist", "&cThis world doesn't exist.");
        config.addDefault("messages.world.disabled-command", "&cRandomTP is disabled in this world.");
        config.addDefault("messages.teleport.already", "&cAlready searching for random location");
        config.addDefault("messages.teleport.started", "&aStarted searching random location.");
        config.addDefault("messages.teleport.searching", "&eSearching for a random location...");
        config.addDefault("messages.teleport.found", "&aRandomTP location was found, starting teleport...");
        config.addDefault("messages.teleport.complete", "&bYou've been teleported to random location");
        config.addDefault("messages.teleport.canceled", "&cRandomTP search has been canceled");
        config.addDefault("messages.teleport.want-cancel", "&cIf you want to cancel RandomTP use {command}");
        config.addDefault("messages.teleport.want-cancel-npc", "&cIf you want to cancel RandomTP do Left Click on NPC");
        config.addDefault("messages.cooldown.already", "&cYou have to wait {cooldown} seconds before another random teleport.");
        config.addDefault("messages.cooldown.finish", "&aThe cooldown has finished, now you can teleport.");

        //DEPENDENCIES - VAULT
        config.addDefault("dependencies.vault.enabled", false);
        config.addDefault("dependencies.vault.messages.no-balance", "{prefix} &cYou do not have enough money. Price {price} $, and you have {balance} $");
        config.addDefault("dependencies.vault.messages.successfully", "{prefix} &aYou successfully paid {price} $ for RandomTP");
        config.addDefault("dependencies.vault.messages.error", "{prefix} &cError on payment: {error}");

        //DEPENDENCIES - PLAYERNPC
        config.addDefault("dependencies.playernpc.text.search", Arrays.asList("&bRandom Teleport", "&a{world}", "&e&lRIGHT CLICK"));
        config.addDefault("dependencies.playernpc.text.searching", Arrays.asList("&bRandom Teleport", "&aSearching location...", "&c&lPUNCH TO CANCEL"));
        config.addDefault("dependencies.playernpc.glowing-color.searching", "AQUA");

        // With copyDefaults on, getKeys(true) and the getters include the defaults, so the
        // comparison below sees any newly added paths.
        config.options().copyDefaults(true);
        // This is read after defaults are copied, so a file without autoUpdate counts as true.
        if(!config.getBoolean("autoUpdate")) RandomTeleportPlugin.getInstance().cancelAutomaticDownload();
        // The file is saved only when the current key set holds a path not in the earlier
        // snapshot. A newly loaded world adds its worlds.<name> keys and triggers a save, while an
        // unchanged file is not rewritten.
        if(previous.containsAll(config.getKeys(true))) return;
        RandomTeleportPlugin.getInstance().saveConfig();
    }

    /**
     * This is static, so callers need no ConfigManager reference; it always reads the plugin
     * instance's live config.
     */
    public static FileConfiguration getConfig(){
        return RandomTeleportPlugin.getInstance().getConfig();
    }

    /**
     * A missing path returns the path itself, so an unknown key shows up in chat as the key text
     * rather than null. "{prefix} &cNo" becomes the prefix text plus " §cNo", and the prefix's own
     * & codes are converted by the final step. With command "randomtp", {command} becomes
     * "/randomtp".
     */
    public static String getConfigMsg(String code){
        if(!getConfig().contains(code)) return code;
        String message = getConfig().getString(code);
        message = message.replaceAll("\\{prefix\\}", getConfig().getString("messages.prefix"));
        message = message.replaceAll("\\{command\\}", "/" + getConfig().getString("command"));
        return message.replaceAll("&", "§");
    }

    /**
     * This uses the same lookup with no placeholder handling; only the & color codes are
     * converted.
     */
    public static String getConfigMsgSimple(String code){
        if(!getConfig().contains(code)) return code;
        String message = getConfig().getString(code);
        return message.replaceAll("&", "§");
    }

    /**
     * A missing path yields a one-element list holding the path. Otherwise each entry gets the
     * same placeholder and color processing as getConfigMsg and is written back into the list that
     * getStringList returned.
     */
    public static List<String> getConfigList(String code){
        if(!getConfig().contains(code)) return Arrays.asList(code);
        List<String> messages = getConfig().getStringList(code);
        for(int i = 0; i < messages.size(); i++){
            String message = messages.get(i);
            message = message.replaceAll("\\{prefix\\}", getConfig().getString("messages.prefix"));
            message = message.replaceAll("\\{command\\}", "/" + getConfig().getString("command"));
            message = message.replaceAll("&", "§");
            messages.set(i, message);
        }
        return messages;
    }

    public RandomTeleportPlugin getRandomTeleportPlugin() {
        return randomTeleportPlugin;
    }
}
