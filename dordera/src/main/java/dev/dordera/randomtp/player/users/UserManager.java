/*
 * Keeps one User per player UUID, creating it on first lookup, and from the constructor starts a
 * main-thread timer that every 20 ticks advances all cooldowns.
 */
package dev.dordera.randomtp.player.users;

import dev.dordera.randomtp.config.ConfigManager;
import dev.dordera.randomtp.player.PlayerManager;

import java.util.HashMap;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class UserManager {

    private PlayerManager playerManager;
    private HashMap<UUID, User> users;

    public UserManager(PlayerManager playerManager){
        this.playerManager = playerManager;
        this.users = new HashMap<>();

        Bukkit.getScheduler().runTaskTimer(this.getPlayerManager().getRandomTeleportPlugin(), () -> {
            for(UUID uuid : users.keySet()){
                User user = users.get(uuid);

                // Example: a cooldown of 3 goes 2, 1, 0 over three runs, and the fourth run sets
                // -1 and sends the finish message.
                int cool = user.getCooldown();
                if(cool < 0) continue;
                if(cool > 0) {
                    user.setCooldown(cool - 1);
                    continue;
                }
                if(cool == 0) {
                    user.setCooldown(-1);
                    User.sendMessage(user.getPlayer(), ChatMessageType.ACTION_BAR, ConfigManager.getConfigMsg("messages.cooldown.finish"));
                }
            }
        }, 20, 20);

    }

    /**
     * Creates the User on first request, so the result is never null for a given player.
     */
    public User getUser(Player player){
        if(!this.users.containsKey(player.getUniqueId()))
            this.users.put(player.getUniqueId(), new User(player));
        return this.users.get(player.getUniqueId());
    }

    public void removeUser(Player player){
        if(this.users.containsKey(player.getUniqueId()))
            this.users.remove(player.getUniqueId());
    }

    public PlayerManager getPlayerManager() {
        return this.playerManager;
    }
}
