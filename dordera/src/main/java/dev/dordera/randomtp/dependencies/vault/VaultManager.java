/*
 * Wraps the Vault Economy service to read, format, deposit and withdraw player balances. The
 * provider is resolved once in the constructor. Every balance method calls economy directly, so
 * they all depend on an economy having been registered by then.
 */
package dev.dordera.randomtp.dependencies.vault;

import dev.dordera.randomtp.dependencies.DependenciesManager;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VaultManager {

    private DependenciesManager dependenciesManager;
    private Economy economy;

    public VaultManager(DependenciesManager dependenciesManager) {
        this.dependenciesManager = dependenciesManager;
        // The provider is looked up once here; an economy registered later is not picked up, and
        // with none registered economy stays null.
        RegisteredServiceProvider<Economy> rsp = dependenciesManager.getRandomTeleportPlugin().getServer().getServicesManager().getRegistration(Economy.class);
        this.economy = rsp != null ? rsp.getProvider() : null;
    }

    public String getBalanceFormat(Player player){
        // Uses the provider's own currency formatting on the player's current balance.
        return getFormat(getBalance(player));
    }

    public String getFormat(double balance){
        return economy.format(balance);
    }

    public Double getBalance(Player player){
        return economy.getBalance(player);
    }

    public boolean hasBalance(Player player, double balance){
        // The check is inclusive: with a balance of 100 and an amount of 100, it returns true.
        return getBalance(player) >= balance;
    }

    public EconomyResponse addBalance(Player player, double balance){
        // The provider's EconomyResponse is returned unchanged, so the caller reads from it
        // whether the transaction succeeded.
        return economy.depositPlayer(player, balance);
    }

    public EconomyResponse withdrawBalance(Player player, double balance){
        return economy.withdrawPlayer(player, balance);
    }

    public Economy getEconomy() {
        return economy;
    }

    public DependenciesManager getDependenciesManager() {
        return dependenciesManager;
    }
}
