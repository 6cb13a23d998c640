/*
 * Decides at startup which optional plugins are hooked and answers later whether each hook is
 * live. The constructor registers itself as a listener, loads Vault only when the config enables
 * it, and always tries PlayerNPC. A missing Vault while enabled, or a PlayerNPC below the minimum
 * version, ends construction with an exception. The listener intercepts the NPC creation command
 * when PlayerNPC is absent and tells the player to install it.
 */
package dev.dordera.randomtp.dependencies;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.config.ConfigManager;
import dev.dordera.randomtp.dependencies.playernpc.PlayerNPCManager;
import dev.dordera.randomtp.dependencies.vault.VaultManager;
import dev.dordera.randomtp.player.users.User;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;

public class DependenciesManager implements Listener{

    /**
     * This is the lowest PlayerNPC version accepted; loadPlayerNPC compares the installed version
     * against it through isHigherVersion.
     */
    public static final String PLAYERNPC_OLDER_VERSION = "2022.8";
    public static final String PLAYERNPC_SPIGOT_LINK = "https://www.spigotmc.org/resources/playernpc.93625/";
    public static final String VAULT_SPIGOT_LINK = "https://www.spigotmc.org/resources/vault.34315/";

    private RandomTeleportPlugin randomTeleportPlugin;
    private PlayerNPCManager playerNPCManager;
    private VaultManager vaultManager;

    public DependenciesManager(RandomTeleportPlugin randomTeleportPlugin){
        this.randomTeleportPlugin = randomTeleportPlugin;
        Bukkit.getPluginManager().registerEvents(this, randomTeleportPlugin);
        // Vault is looked up only when the config enables it, so servers without Vault start
        // normally while the option stays false.
        if(ConfigManager.getConfig().getBoolean("dependencies.vault.enabled")) this.loadVault();
        this.loadPlayerNPC();
    }

    private void loadVault() {
        Plugin vault = randomTeleportPlugin.getServer().getPluginManager().getPlugin("Vault");
        // An enabled but absent Vault stops startup: the exception leaves the constructor before
        // PlayerNPC is tried, and vaultManager stays null.
        if (vault == null) {
            Bukkit.getConsoleSender().sendMessage(randomTeleportPlugin.getPrefix() + "§cThis plugin depends on Vault plugin. Please download it at");
            Bukkit.getConsoleSender().sendMessage("§e" + DependenciesManager.VAULT_SPIGOT_LINK);
            throw new IllegalStateException("Vault plugin is not on plugins folder");
        }
        this.vaultManager = new VaultManager(this);
    }

    private void loadPlayerNPC() {
        Plugin playerNPC = randomTeleportPlugin.getServer().getPluginManager().getPlugin("PlayerNPC");
        // PlayerNPC is optional, and its absence leaves playerNPCManager null.
        if(playerNPC == null) return;
        String version = playerNPC.getDescription().getVersion();
        // A negative result means the installed version ranks below the minimum.
        if(randomTeleportPlugin.isHigherVersion(version, DependenciesManager.PLAYERNPC_OLDER_VERSION, true) < 0){
            Bukkit.getConsoleSender().sendMessage(randomTeleportPlugin.getPrefix() + "§cYou are running an unsupported version of PlayerNPC plugin. Please update it at");
            Bukkit.getConsoleSender().sendMessage("§e" + DependenciesManager.PLAYERNPC_SPIGOT_LINK);
            throw new IllegalStateException("PlayerNPC plugin is outdated, please update it");
        }
        this.playerNPCManager = new PlayerNPCManager(this);
    }

    @EventHandler
    public void onPreCommand(PlayerCommandPreprocessEvent event){
        Player player = event.getPlayer();
        // The command name is the first word with all slashes removed, lower-cased, so
        // "/CreateRandomTPNPC steve" gives "createrandomtpnpc".
        if(event.getMessage().startsWith("/")){
            String command = event.getMessage().split(" ")[0].replaceAll("/", "").toLowerCase();
            if(command.equalsIgnoreCase("createrandomtpnpc")){
                // When PlayerNPC is hooked, the event is left untouched and the command goes
                // through normally.
                if(isPlayerNPCDependency()) return;
                // Without the permission, the player gets the usual permission message and the
                // event is not cancelled here.
                if(!RandomTeleportPlugin.getInstance().hasPermission(player, "create.npc", true)){
                    User.getUser(player).sendPermissionsMessage();
                    return;
                }
                player.sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§7You must use §ePlayerNPC §7dependency to use this. Download it at");
                player.sendMessage("§e" + DependenciesManager.PLAYERNPC_SPIGOT_LINK);
                // The command is cancelled only after the download hint has been sent to a
                // permitted player.
                event.setCancelled(true);
            }
        }
    }

    /**
     * These are null checks on the managers, so they are false until the DependenciesManager
     * constructor has finished. Vault also needs a registered economy.
     */
    public static boolean isPlayerNPCDependency(){ return RandomTeleportPlugin.getInstance().getDependenciesManager().getPlayerNPCManager() != null; }
    public static boolean isVaultDependency(){ return RandomTeleportPlugin.getInstance().getDependenciesManager().getVaultManager() != null && RandomTeleportPlugin.getInstance().getDependenciesManager().getVaultManager().getEconomy() != null; }

    public VaultManager getVaultManager() { return this.vaultManager; }
    public PlayerNPCManager getPlayerNPCManager() { return this.playerNPCManager; }
    public RandomTeleportPlugin getRandomTeleportPlugin() { return this.randomTeleportPlugin; }
}
