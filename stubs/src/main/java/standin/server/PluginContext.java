// Stand-in server: what the server hands a plug-in's JavaPlugin while the plug-in's main class is constructed.
package standin.server;

import java.io.File;
import java.util.function.Consumer;
import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class PluginContext {
    private static final ThreadLocal<PluginContext> PENDING = new ThreadLocal<>();

    public final Server server;
    public final PluginDescriptionFile description;
    public final File dataFolder;
    public final File file;
    public final ClassLoader classLoader;
    /** Set by JavaPlugin's constructor: how the server turns the plug-in on and off. */
    public Consumer<Boolean> enabler;

    PluginContext(Server server, PluginDescriptionFile description, File dataFolder, File file, ClassLoader classLoader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
        this.classLoader = classLoader;
    }

    void offer() { PENDING.set(this); }

    static void clear() { PENDING.remove(); }

    /** Called by JavaPlugin's constructor. */
    public static PluginContext take() {
        PluginContext context = PENDING.get();
        PENDING.remove();
        return context;
    }
}
