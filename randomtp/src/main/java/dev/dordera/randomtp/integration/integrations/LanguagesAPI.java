/*
 * Connects to LanguagesAPI at load time, falling back to registering this plugin with English as
 * its default when fetching an existing manager throws, and then marks Spanish as available.
 */
package dev.dordera.randomtp.integration.integrations;

import dev.dordera.languages.api.Language;
import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.integration.PluginIntegration;

import org.bukkit.plugin.Plugin;

public class LanguagesAPI extends PluginIntegration {

    private dev.dordera.languages.api.LanguagesAPI.PluginManager pluginManager;

    public LanguagesAPI(Plugin plugin) {
        super(plugin);
    }

    @Override
    protected void load() {
        try{
            this.pluginManager = dev.dordera.languages.api.LanguagesAPI.getPluginManager(RandomTeleportPlugin.getInstance());
        }catch (Exception e){
            this.pluginManager = dev.dordera.languages.api.LanguagesAPI.hook(RandomTeleportPlugin.getInstance(), Language.en_US);
        }
        // This runs after either branch, so Spanish is added whether the manager was found or
        // newly created.
        this.pluginManager.addLanguageAvailable(Language.es_ES);
    }

    @Override
    protected void unload() {

    }

    public dev.dordera.languages.api.LanguagesAPI.PluginManager getPluginManager() {
        return pluginManager;
    }
}
