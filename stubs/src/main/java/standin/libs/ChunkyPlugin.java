// Stand-in for the Chunky plug-in (main class): makes the Chunky instance (org.popcraft.chunky) that ChunkyProvider serves;
// config.yml sets how many chunks a task generates per tick.
package standin.libs;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.popcraft.chunky.Chunky;
import org.popcraft.chunky.ChunkyProvider;

public class ChunkyPlugin extends JavaPlugin {

    private static final String CHUNKS_PER_TICK = "chunks-per-tick";

    private Chunky chunky;

    @Override
    public void onEnable() {
        getDataFolder().mkdirs();
        File file = new File(getDataFolder(), "config.yml");
        YamlConfiguration config = file.isFile() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
        if (!config.contains(CHUNKS_PER_TICK)) {
            config.set(CHUNKS_PER_TICK, 400);
            try {
                config.save(file);
            } catch (IOException e) {
                getLogger().warning("Could not save " + file + ": " + e.getMessage());
            }
        }
        chunky = new Chunky(this, config.getInt(CHUNKS_PER_TICK, 400));
        ChunkyProvider.register(chunky);
    }

    @Override
    public void onDisable() {
        if (chunky != null) chunky.stop();
        ChunkyProvider.unregister();
        chunky = null;
    }
}
