/*
 * Holds the player-side services: it creates the UserManager and the self-registering
 * PlayerListener, and records each player's last teleport time. isInvincible reads those times
 * against the invincible-seconds setting.
 */
package dev.dordera.randomtp.player;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.config.ConfigManager;
import dev.dordera.randomtp.player.users.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class PlayerManager {

    private RandomTeleportPlugin randomTeleportPlugin;
    private UserManager userManager;
    private PlayerListener playerListener;

    /**
     * Entries are keyed by Player and removed only when isInvincible finds an expired window.
     */
    private Map<Player, Long> lastTeleport;

    public PlayerManager(RandomTeleportPlugin randomTeleportPlugin) {
        this.randomTeleportPlugin = randomTeleportPlugin;

        this.lastTeleport = new HashMap<>();

        this.userManager = new UserManager(this);
        // The listener is created last, since its quit handler calls getUserManager as soon as
        // registration lets events arrive.
        this.playerListener = new PlayerListener(this);
    }

    public void setLastTeleport(Player player){
        this.lastTeleport.put(player, System.currentTimeMillis());
    }

    public boolean isInvincible(Player player){
        if(!this.lastTeleport.containsKey(player)) return false;
        // The window is inclusive: with invincible-seconds set to 5, a check 5000 ms after the
        // teleport is still true and one at 5001 ms is false. A missing setting reads as 0.
        boolean invincible = (System.currentTimeMillis() - this.lastTeleport.get(player)) <= (1000 * ConfigManager.getConfig().getInt("invincible-seconds"));
        if(!invincible) this.lastTeleport.remove(player);
        return invincible;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public PlayerListener getPlayerListener() {
        return playerListener;
    }

    public RandomTeleportPlugin getRandomTeleportPlugin() {
        return randomTeleportPlugin;
    }
}
