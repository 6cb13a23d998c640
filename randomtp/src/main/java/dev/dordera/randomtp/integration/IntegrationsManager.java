/*
 * Finds optional companion plugins at startup, keeps one static handle per integration, and
 * exposes them to the rest of the plugin. onEnable must run before anything else reads this state:
 * check() builds a fresh hookedPlugins list and creates an integration object for each companion
 * that is installed and enabled, and load() then calls load on whatever entries are in that list.
 * Each getter returns null, and each isUsing check returns false, when its companion was not
 * found, was turned off in the config or is too old. onDisable unloads the listed integrations and
 * clears every handle.
 */
package dev.dordera.randomtp.integration;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.config.ConfigValue;
import dev.dordera.randomtp.integration.integrations.Chunky;
import dev.dordera.randomtp.integration.integrations.LanguagesAPI;
import dev.dordera.randomtp.integration.integrations.PlaceholderAPI;
import dev.dordera.randomtp.integration.integrations.PlayerNPC;
import dev.dordera.randomtp.integration.integrations.Vault;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class IntegrationsManager {

    /**
     * Lowest supported versions of PlayerNPC and LanguagesAPI, each paired with the page that is
     * printed when an older copy is found.
     */
    public static final String PLAYERNPC_OLDER_VERSION = "2023.2";
    public static final String PLAYERNPC_SPIGOT_LINK = "https://www.spigotmc.org/resources/playernpc.93625/";
    public static final String LANGUAGESAPI_OLDER_VERSION = "2023.1";
    public static final String LANGUAGESAPI_SPIGOT_LINK = "https://www.spigotmc.org/resources/languagesapi.93625/";
    public static final String VAULT_SPIGOT_LINK = "https://www.spigotmc.org/resources/vault.34315/";
    public static final String PLACEHOLDERAPI_SPIGOT_LINK = "https://www.spigotmc.org/resources/placeholderapi.6245/";
    public static final String CHUNKY_SPIGOT_LINK = "https://www.spigotmc.org/resources/chunky.81534/";
    public static final String XGUI_SPIGOT_LINK = "https://www.spigotmc.org/resources/xgui.105847/";

    /**
     * Integrations currently hooked. It is replaced with an empty list on each check(), filled
     * through addHookedPlugin, and shrunk through removeHookedPlugin.
     */
    private static List<PluginIntegration> hookedPlugins;
    private static dev.dordera.randomtp.integration.integrations.PlaceholderAPI placeholderAPI;
    private static dev.dordera.randomtp.integration.integrations.LanguagesAPI languagesAPI;
    private static PlayerNPC playerNPC;
    private static Chunky chunky;
    private static Vault vault;

    public static void onEnable(){
        check();
        load();
    }

    public static void onDisable(){
        unload();
    }

    /**
     * The "No soft dependencies" line is printed only when nothing reached hookedPlugins during
     * these checks. The list is emptied first so that entries from an earlier enable do not carry
     * over.
     */
    private static void check(){
        hookedPlugins = new ArrayList<>();
        getPlugin().getServer().getConsoleSender().sendMessage(getPlugin().getPrefix() + "§7Looking for soft dependencies...");
        checkChunky();
        checkVault();
        checkPlaceHolderAPI();
        checkPlayerNPC();
        checkLanguagesAPI();
        if(hookedPlugins.isEmpty()) getPlugin().getServer().getConsoleSender().sendMessage(getPlugin().getPrefix() + "§7No soft dependencies were found.");
    }

    private static void load(){
        // A copy, since an integration may remove itself from the list while loading.
        List.copyOf(hookedPlugins).forEach(x -> x.load());
    }

    /**
     * Every cached handle is reset to null after unloading, so the isUsing checks report false
     * until the next onEnable.
     */
    private static void unload(){
        hookedPlugins.forEach(x -> x.unload());
        placeholderAPI = null;
        languagesAPI = null;
        playerNPC = null;
        chunky = null;
        vault = null;
    }

    /**
     * Vault is the only integration with a config switch, and it is tested before the plugin
     * lookup. Turning it off leaves vault null even when Vault is installed.
     */
    private static void checkVault(){
        if(!ConfigValue.INTEGRATIONS_VAULT_ENABLED.get()) return;
        Plugin vaultPlugin = getPlugin().getServer().getPluginManager().getPlugin("Vault");
        // A plugin that is installed but disabled is treated the same as one that is absent, and
        // no integration object is created for it.
        if(vaultPlugin == null || !vaultPlugin.isEnabled()) return;
        vault = new Vault(vaultPlugin);
    }

    private static void checkChunky(){
        Plugin chunkyPlugin = getPlugin().getServer().getPluginManager().getPlugin("Chunky");
        if(chunkyPlugin == null || !chunkyPlugin.isEnabled()) return;
        chunky = new Chunky(chunkyPlugin);
    }

    private static void checkPlayerNPC(){
        Plugin playerNPCPlugin = getPlugin().getServer().getPluginManager().getPlugin("PlayerNPC");
        if(playerNPCPlugin == null || !playerNPCPlugin.isEnabled()) return;
        String version = playerNPCPlugin.getDescription().getVersion();
        // When the comparison of the installed version against the minimum constant is negative,
        // the companion counts as unsupported. An update notice is printed and playerNPC stays
        // null.
        if(RandomTeleportPlugin.getInstance().isHigherVersion(version, PLAYERNPC_OLDER_VERSION, true) < 0){
            Bukkit.getConsoleSender().sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§cYou are running an unsupported version of PlayerNPC plugin. Please update it at");
            Bukkit.getConsoleSender().sendMessage("§e" + PLAYERNPC_SPIGOT_LINK);
            return;
        }
        playerNPC = new PlayerNPC(playerNPCPlugin);
    }

    private static void checkLanguagesAPI(){
        Plugin languagesPlugin = getPlugin().getServer().getPluginManager().getPlugin("LanguagesAPI");
        if(languagesPlugin == null || !languagesPlugin.isEnabled()) return;
        String version = languagesPlugin.getDescription().getVersion();
        if(RandomTeleportPlugin.getInstance().isHigherVersion(version, LANGUAGESAPI_OLDER_VERSION, true) < 0){
            Bukkit.getConsoleSender().sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§cYou are running an unsupported version of LanguagesAPI plugin. Please update it at");
            Bukkit.getConsoleSender().sendMessage("§e" + LANGUAGESAPI_SPIGOT_LINK);
            return;
        }
        languagesAPI = new LanguagesAPI(languagesPlugin);
    }

    private static void checkPlaceHolderAPI(){
        Plugin placeholderAPIPlugin = getPlugin().getServer().getPluginManager().getPlugin("PlaceholderAPI");
        if(placeholderAPIPlugin == null || !placeholderAPIPlugin.isEnabled()) return;
        placeholderAPI = new dev.dordera.randomtp.integration.integrations.PlaceholderAPI(placeholderAPIPlugin);
    }

    public static dev.dordera.randomtp.integration.integrations.PlaceholderAPI getPlaceholderAPI() {
        return placeholderAPI;
    }

    public static Vault getVault() {
        return vault;
    }

    public static Chunky getChunky() {
        return chunky;
    }

    public static PlayerNPC getPlayerNPC() {
        return playerNPC;
    }

    public static LanguagesAPI getLanguagesAPI() {
        return languagesAPI;
    }

    /**
     * This is stricter than the other isUsing checks. Vault must be hooked and must also report
     * that it has an economy.
     */
    public static boolean isUsingVault(){
        return vault != null && vault.isUsingEconomy();
    }

    public static boolean isUsingPlaceholderAPI(){
        return placeholderAPI != null;
    }

    public static boolean isUsingPlayerNPC() {
        return playerNPC != null;
    }

    public static boolean isUsingLanguagesAPI() { return languagesAPI != null; }

    public static boolean isUsingChunky() {
        return chunky != null;
    }

    public static RandomTeleportPlugin getPlugin(){
        return RandomTeleportPlugin.getInstance();
    }

    /**
     * Adds the integration and logs its name and version. There is no duplicate check, so adding
     * the same integration twice puts it in the list twice.
     */
    protected static void addHookedPlugin(PluginIntegration pluginIntegration){
        hookedPlugins.add(pluginIntegration);
        getPlugin().getServer().getConsoleSender().sendMessage(getPlugin().getPrefix() + "§7Hooked into §a" + pluginIntegration.getPlugin().getName() + " §7v" + pluginIntegration.getPlugin().getDescription().getVersion() + ".");
    }

    /**
     * Does nothing for an integration that is not in the list, so no removal line is logged for
     * it.
     */
    protected static void removeHookedPlugin(PluginIntegration pluginIntegration){
        if(!hookedPlugins.contains(pluginIntegration)) return;
        hookedPlugins.remove(pluginIntegration);
        getPlugin().getServer().getConsoleSender().sendMessage(getPlugin().getPrefix() + "§7Removed integration from §c" + pluginIntegration.getPlugin().getName());
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller change the manager's state.
     */
    public static List<PluginIntegration> getHookedPlugins() {
        return hookedPlugins;
    }
}
