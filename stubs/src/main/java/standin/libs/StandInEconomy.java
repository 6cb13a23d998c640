// Stand-in economy provider for the Vault API (net.milkbowl.vault.economy.Economy): balances kept in memory by player UUID.
package standin.libs;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

public class StandInEconomy implements Economy {

    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();
    private volatile boolean enabled = true;

    @Override
    public String getName() {
        return "StandInEconomy";
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String format(double amount) {
        return String.format(Locale.ROOT, "%,.2f", amount);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0D);
    }

    public void setBalance(OfflinePlayer player, double balance) {
        if (balance < 0 || Double.isNaN(balance) || Double.isInfinite(balance)) throw new IllegalArgumentException("A balance can not be " + balance);
        balances.put(player.getUniqueId(), balance);
    }

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0 || Double.isNaN(amount)) return failure(amount, balance, "Cannot withdraw negative funds");
        if (amount > balance) return failure(amount, balance, "Insufficient funds: " + format(balance) + " is less than " + format(amount));
        balances.put(player.getUniqueId(), balance - amount);
        return new EconomyResponse(amount, balance - amount, EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0 || Double.isNaN(amount) || Double.isInfinite(amount)) return failure(amount, balance, "Cannot deposit negative funds");
        balances.put(player.getUniqueId(), balance + amount);
        return new EconomyResponse(amount, balance + amount, EconomyResponse.ResponseType.SUCCESS, null);
    }

    private static EconomyResponse failure(double amount, double balance, String error) {
        return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, error);
    }
}
