// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPlugin): a plug-in's main class, set up by the stand-in server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginBase;
import org.bukkit.plugin.PluginDescriptionFile;
import standin.server.ConsoleOutput;
import standin.server.PluginContext;

public abstract class JavaPlugin extends PluginBase {
    private boolean isEnabled = false;
    private final Server server;
    private final File file;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final ClassLoader classLoader;
    private final Logger logger;

    public JavaPlugin() {
        PluginContext context = PluginContext.take();
        if (context == null) throw new IllegalStateException("JavaPlugin requires the stand-in server's plug-in loader (StandInServer.loadPlugin)");
        this.server = context.server;
        this.file = context.file;
        this.description = context.description;
        this.dataFolder = context.dataFolder;
        this.classLoader = context.classLoader;
        this.logger = ConsoleOutput.logger("plugin." + description.getName() + "." + System.identityHashCode(this), "[" + (description.getPrefix() != null ? description.getPrefix() : description.getName()) + "] ");
        context.enabler = this::setEnabled;
    }

    @Override
    public final File getDataFolder() { return dataFolder; }

    @Override
    public final Server getServer() { return server; }

    @Override
    public final boolean isEnabled() { return isEnabled; }

    protected File getFile() { return file; }

    @Override
    public final PluginDescriptionFile getDescription() { return description; }

    protected final ClassLoader getClassLoader() { return classLoader; }

    @Override
    public final Logger getLogger() { return logger; }

    /**
     * This looks in the plug-in file first (a directory or a jar) and falls back to the class
     * loader only when the resource is not there, whereas Bukkit asks only the plug-in's class
     * loader.
     */
    @Override
    public InputStream getResource(String filename) {
        if (filename == null) throw new IllegalArgumentException("Filename cannot be null");
        try {
            URL url = null;
            if (file != null && file.isDirectory()) {
                File resource = new File(file, filename);
                if (resource.isFile()) url = resource.toURI().toURL();
            } else if (file != null && file.isFile()) {
                url = new URL("jar:" + file.toURI().toURL() + "!/" + filename);
                try (InputStream probe = openUncached(url)) {
                    // exists
                } catch (IOException missing) {
                    url = null;
                }
            }
            if (url == null) url = classLoader.getResource(filename);
            return url == null ? null : openUncached(url);
        } catch (IOException ex) {
            return null;
        }
    }

    private static InputStream openUncached(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setUseCaches(false);
        return connection.getInputStream();
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + file);
        File outFile = new File(dataFolder, resourcePath);
        outFile.getParentFile().mkdirs();
        try (InputStream input = in) {
            if (!outFile.exists() || replace) {
                try (OutputStream out = new FileOutputStream(outFile)) { input.transferTo(out); }
            } else {
                logger.log(Level.WARNING, "Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, ex);
        }
    }

    protected final void setEnabled(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            if (isEnabled) onEnable();
            else onDisable();
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }

    public PluginCommand getCommand(String name) {
        String alias = name.toLowerCase(Locale.ENGLISH);
        PluginCommand command = getServer().getPluginCommand(alias);
        if (command == null || command.getPlugin() != this) {
            command = getServer().getPluginCommand(description.getName().toLowerCase(Locale.ENGLISH) + ":" + alias);
        }
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public void onLoad() {}

    @Override
    public void onDisable() {}

    @Override
    public void onEnable() {}

    /**
     * This searches the plug-in manager's list for an instance of exactly this class, so a plug-in
     * that is not yet in that list is not found, whereas Bukkit takes the plug-in from the class's
     * PluginClassLoader and throws IllegalArgumentException for a class not loaded by one.
     */
    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) if (clazz == plugin.getClass()) return clazz.cast(plugin);
        throw new IllegalStateException("Cannot get plugin for " + clazz + " from a static initializer");
    }

    @Override
    public String toString() { return description.getFullName(); }
}
