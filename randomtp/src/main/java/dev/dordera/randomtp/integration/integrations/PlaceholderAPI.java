/*
 * Registers placeholders with PlaceholderAPI and forwards text replacement calls to it. The
 * expansion is built in the constructor, registered in load() and unregistered in unload(). Its
 * identifier is this plugin's name in lower case, followed by keys such as author, version,
 * command_label, the cooldown variants, world_format_<world> and world_alias_<world>. The replace
 * overloads pass straight through to PlaceholderAPI.setPlaceholders for online or offline players
 * and for single strings or lists.
 */
package dev.dordera.randomtp.integration.integrations;

import dev.dordera.randomtp.config.ConfigValue;
import dev.dordera.randomtp.integration.IntegrationsManager;
import dev.dordera.randomtp.integration.PluginIntegration;
import dev.dordera.randomtp.player.PlayerManager;
import dev.dordera.randomtp.teleportation.WorldOptions;
import dev.dordera.randomtp.utils.ColorUtils;

import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.clip.placeholderapi.expansion.Relational;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public class PlaceholderAPI extends PluginIntegration {

    private Extension extension;

    public PlaceholderAPI(Plugin plugin) {
        super(plugin);
        // The expansion belongs to this teleport plugin, not to PlaceholderAPI, so its name,
        // version and authors come from this plugin's own description.
        this.extension = new Extension(IntegrationsManager.getPlugin());
    }

    @Override
    public void load() {
        extension.register();
    }

    @Override
    public void unload() {
        extension.unregister();
    }

    public String replace(Player player, String text){
        return me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(player, text);
    }

    public List<String> replace(Player player, List<String> text){
        return me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(player, text);
    }

    public String replace(OfflinePlayer player, String text){
        return me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(player, text);
    }

    public List<String> replace(OfflinePlayer player, List<String> text){
        return me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(player, text);
    }

    public static class Extension extends PlaceholderExpansion implements Relational {

        private Plugin plugin;

        public Extension(Plugin plugin){
            this.plugin = plugin;
        }

        @Override
        public @NotNull String getIdentifier() {
            // Lower-casing the plugin name fixes the placeholder prefix regardless of how the name
            // is capitalised.
            return plugin.getName().toLowerCase();
        }

        @Override
        public @NotNull String getAuthor() {
            // Takes the first author declared in the plugin description.
            return plugin.getDescription().getAuthors().get(0);
        }

        @Override
        public @NotNull String getVersion() {
            return plugin.getDescription().getVersion();
        }

        @Override
        public boolean persist() {
            // Returning true keeps the expansion registered when PlaceholderAPI reloads its
            // expansions.
            return true;
        }

        @Override
        public boolean canRegister() {
            return true;
        }

        @Override
        public String onPlaceholderRequest(Player player, @NotNull String identifier) {
            // Keys are lower-cased before matching, so matching ignores case. The world name taken
            // from a world_ key is lower-cased as well before the lookup.
            identifier = identifier.toLowerCase();
            if (identifier.equals("author")) return getAuthor();
            if (identifier.equals("version")) return getVersion();
            if(identifier.equals("command_label")) return ConfigValue.COMMAND_LABEL.get();
            if(identifier.equals("cooldown") || identifier.equals("cooldown_short")){
                Integer seconds = PlayerManager.getCooldown(player);
                // A cooldown of zero or less shows as a green "Ready". Otherwise, 12 seconds gives
                // "§c12 s" here and "§c12 seconds" for cooldown_long.
                if(seconds <= 0) return "§aReady";
                return "§c" + seconds + " s";
            }
            if(identifier.equals("cooldown_long")){
                Integer seconds = PlayerManager.getCooldown(player);
                if(seconds <= 0) return "§aReady";
                return "§c" + seconds + " seconds";
            }
            if(identifier.startsWith("world_format_")){
                String key = identifier.replaceFirst("world_format_", "");
                World world = Bukkit.getWorld(key);
                if(world == null) return null;
                return WorldOptions.format(world);
            }
            if(identifier.startsWith("world_alias_")){
                String key = identifier.replaceFirst("world_alias_", "");
                World world;
                WorldOptions worldOptions;
                String alias = "§cUnknown";
                // Tries a loaded world with that name first and falls back to looking up world
                // options by the key string. If neither yields options, the red "Unknown" text is
                // returned, not null.
                world = Bukkit.getWorld(key);
                if(world != null) worldOptions = WorldOptions.of(world);
                else{
                    worldOptions = WorldOptions.of(key);
                    if(worldOptions == null) return alias;
                }
                return worldOptions != null ? ColorUtils.color(worldOptions.getAlias()) : alias;
            }
            // For any key not matched above, null is returned, which PlaceholderAPI treats as not
            // handled.
            return null;
        }

        @Override
        public String onPlaceholderRequest(Player one, Player two, String identifier) {
            // The relational form ignores the second player and answers as if only the first
            // player had been asked.
            return onPlaceholderRequest(one, identifier);
        }

    }

}
