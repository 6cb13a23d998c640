// Stand-in for the LanguagesAPI plug-in (main class): hosts the languages library (dev.dordera.languages); its config.yml
// names the server's default language.
package standin.libs;

import dev.dordera.languages.api.Language;
import dev.dordera.languages.api.LanguagesAPI;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class LanguagesAPIPlugin extends JavaPlugin {

    private static final String DEFAULT_LANGUAGE = "server-default-language";

    @Override
    public void onEnable() {
        LanguagesAPI.reset();
        getDataFolder().mkdirs();
        File file = new File(getDataFolder(), "config.yml");
        YamlConfiguration config = file.isFile() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
        if (!config.contains(DEFAULT_LANGUAGE)) {
            config.set(DEFAULT_LANGUAGE, Language.en_US.getCode());
            try {
                config.save(file);
            } catch (IOException e) {
                getLogger().warning("Could not save " + file + ": " + e.getMessage());
            }
        }
        Language language = Language.fromLocale(config.getString(DEFAULT_LANGUAGE));
        if (language == null) getLogger().warning("Unknown " + DEFAULT_LANGUAGE + " '" + config.getString(DEFAULT_LANGUAGE) + "', using en_US");
        LanguagesAPI.setServerDefaultLanguage(language != null ? language : Language.en_US);
    }

    @Override
    public void onDisable() {
        LanguagesAPI.reset();
    }
}
