// Stand-in for the PlaceholderAPI plug-in (main class): hosts me.clip.placeholderapi; its expansions go when it is disabled.
package standin.libs;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        PlaceholderAPI.unregisterAll();
    }

    @Override
    public void onDisable() {
        PlaceholderAPI.unregisterAll();
    }
}
