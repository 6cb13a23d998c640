package dev.dordera.randomtp.integration;

import org.bukkit.plugin.Plugin;

/**
 * A hook into another plugin. Creating it adds it to the hooked list, which loads and unloads it
 * with RandomTP.
 */
public abstract class PluginIntegration {

    private final Plugin plugin;

    public PluginIntegration(Plugin plugin) {
        this.plugin = plugin;
        // This runs before the subclass constructor body, so fields a subclass sets after
        // super(plugin), such as PlaceholderAPI's extension, are still null when the hook is
        // added.
        IntegrationsManager.addHookedPlugin(this);
    }

    protected abstract void load();

    protected abstract void unload();

    /**
     * Drops this hook, e.g. from its own load() when the plugin it needs offers nothing to use.
     */
    public void removeIntegration(){
        IntegrationsManager.removeHookedPlugin(this);
    }

    public Plugin getPlugin() {
        return plugin;
    }

}
