// Stand-in for PlaceholderAPI (me.clip.placeholderapi.expansion.PlaceholderExpansion): a provider of %identifier_...% placeholders.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered when PlaceholderAPI reloads its expansions. */
    public boolean persist() {
        return false;
    }

    /**
     * Always true in this stub; PlaceholderAPI's default returns false when getRequiredPlugin
     * names a plug-in the server has not loaded, which keeps the expansion from registering.
     */
    public boolean canRegister() {
        return true;
    }

    /** Needs the PlaceholderAPI plug-in enabled and a free identifier. */
    public boolean register() {
        Plugin placeholderAPI = Bukkit.getPluginManager().getPlugin("PlaceholderAPI");
        if (placeholderAPI == null || !placeholderAPI.isEnabled()) return false;
        if (getIdentifier() == null || getIdentifier().isEmpty() || !canRegister()) return false;
        return PlaceholderAPI.registerExpansion(this);
    }

    public boolean unregister() {
        return PlaceholderAPI.unregisterExpansion(this);
    }

    public boolean isRegistered() {
        return getIdentifier() != null && PlaceholderAPI.getExpansion(getIdentifier()) == this;
    }

    public String onRequest(OfflinePlayer player, String params) {
        Player online = player instanceof Player p ? p : (player != null && player.isOnline() ? player.getPlayer() : null);
        return onPlaceholderRequest(online, params);
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }
}
