/*
 * Hooks into the Vault economy service. load asks Bukkit's services manager for a registered
 * Economy provider, and if there is none it logs to the console and removes the integration.
 * Otherwise it stores the provider, logs that provider plugin's name and version, and builds an
 * EconomyManager bound to this instance. EconomyManager sends balance reads, formatting, deposits
 * and withdrawals through getEconomy, so those calls depend on load having found a provider.
 */
package dev.dordera.randomtp.integration.integrations;

import dev.dordera.randomtp.integration.IntegrationsManager;
import dev.dordera.randomtp.integration.PluginIntegration;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;

public class Vault extends PluginIntegration {

    private Economy economy;
    private EconomyManager economyManager;

    public Vault(Plugin vaultPlugin) {
        super(vaultPlugin);
    }

    @Override
    public void load() {
        RegisteredServiceProvider<Economy> provider = Bukkit.getServicesManager().getRegistration(Economy.class);
        // A null registration means no plugin registered an Economy with Vault; returning right
        // after removeIntegration leaves economy and economyManager null.
        if (provider == null){
            Bukkit.getConsoleSender().sendMessage(IntegrationsManager.getPlugin().getPrefix() + "§cNo plugin is using Vault Economy API. Removing integration...");
            removeIntegration();
            return;
        }
        this.economy = provider.getProvider();
        Bukkit.getConsoleSender().sendMessage(IntegrationsManager.getPlugin().getPrefix() + "§7Using " + provider.getPlugin().getName() + " v" + provider.getPlugin().getDescription().getVersion() + " hooked into Vault Economy API");
        // Created last, only after economy has been set, so a non-null manager implies a usable
        // economy.
        this.economyManager = new EconomyManager(this);
    }

    @Override
    public void unload() {

    }

    public Economy getEconomy() {
        // Throws IllegalArgumentException when load found no provider; callers can check
        // isUsingEconomy first to avoid it.
        Validate.notNull(this.economy, "No Economy plugin is using Vault API");
        return economy;
    }

    public boolean isUsingEconomy(){
        return this.economy != null;
    }

    /**
     * Stays null when load returned early for lack of a provider.
     */
    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    public static class EconomyManager{

        private Vault vault;

        public EconomyManager(Vault vault) {
            this.vault = vault;
        }

        public String getBalanceFormat(Player player){
            return getFormat(getBalance(player));
        }

        public String getFormat(double balance){
            return this.vault.getEconomy().format(balance);
        }

        public Double getBalance(Player player){
            return this.vault.getEconomy().getBalance(player);
        }

        public boolean hasBalance(Player player, double balance){
            // The comparison is inclusive, so a balance of 10.0 against a required 10.0 returns
            // true; the Double from getBalance is unboxed here.
            return getBalance(player) >= balance;
        }

        public EconomyResponse addBalance(Player player, double balance){
            return this.vault.getEconomy().depositPlayer(player, balance);
        }

        public EconomyResponse withdrawBalance(Player player, double balance){
            return this.vault.getEconomy().withdrawPlayer(player, balance);
        }
    }

}
