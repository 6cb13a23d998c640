// Stand-in for the Vault plug-in (main class) with a small economy plug-in in it: registers an in-memory Economy provider in the
// services manager.
package standin.libs;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class VaultPlugin extends JavaPlugin {

    private StandInEconomy economy;

    @Override
    public void onEnable() {
        economy = new StandInEconomy();
        getServer().getServicesManager().register(Economy.class, economy, this, ServicePriority.Normal);
    }

    @Override
    public void onDisable() {
        if (economy == null) return;
        economy.setEnabled(false);
        getServer().getServicesManager().unregister(Economy.class, economy);
        economy = null;
    }

    public StandInEconomy getEconomy() {
        return economy;
    }
}
