// Stand-in for the LanguagesAPI library (dev.dordera.languages.api.LanguagesAPI): plug-ins hook in with a default language,
// give default translations, and get one YAML file per language under the LanguagesAPI plug-in's data folder.
package dev.dordera.languages.api;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class LanguagesAPI {

    private static final Map<String, PluginManager> HOOKED = new LinkedHashMap<>();
    private static Language serverDefaultLanguage = Language.en_US;

    private LanguagesAPI() {
    }

    /** Fails when the plug-in has not been hooked. */
    public static PluginManager getPluginManager(Plugin plugin) {
        PluginManager manager = HOOKED.get(plugin.getName());
        if (manager == null) throw new IllegalStateException("Plugin " + plugin.getName() + " is not hooked into LanguagesAPI");
        return manager;
    }

    public static PluginManager hook(Plugin plugin, Language defaultLanguage) {
        Objects.requireNonNull(defaultLanguage, "defaultLanguage");
        Plugin languages = Bukkit.getPluginManager().getPlugin("LanguagesAPI");
        if (languages == null || !languages.isEnabled()) throw new IllegalStateException("LanguagesAPI is not enabled");
        return HOOKED.computeIfAbsent(plugin.getName(), k -> new PluginManager(plugin, defaultLanguage, new File(languages.getDataFolder(), plugin.getName())));
    }

    public static Language getServerDefaultLanguage() {
        return serverDefaultLanguage;
    }

    /** Set by the LanguagesAPI plug-in from its configuration. */
    public static void setServerDefaultLanguage(Language language) {
        serverDefaultLanguage = Objects.requireNonNull(language);
    }

    /** Forgets every hooked plug-in (the LanguagesAPI plug-in calls it when it is disabled). */
    public static void reset() {
        HOOKED.clear();
        serverDefaultLanguage = Language.en_US;
    }

    public static class PluginManager {

        private final Plugin plugin;
        private final Language defaultLanguage;
        private final File folder;
        private final Set<Language> available = new LinkedHashSet<>();
        private final Map<Language, Map<String, Object>> defaults = new HashMap<>();
        private final Map<Language, Map<String, Object>> saved = new HashMap<>();

        private PluginManager(Plugin plugin, Language defaultLanguage, File folder) {
            this.plugin = plugin;
            this.defaultLanguage = defaultLanguage;
            this.folder = folder;
            available.add(defaultLanguage);
        }

        public Plugin getPlugin() {
            return plugin;
        }

        public File getFolder() {
            return folder;
        }

        public File getFile(Language language) {
            return new File(folder, language.getCode() + ".yml");
        }

        public void addLanguageAvailable(Language language) {
            available.add(Objects.requireNonNull(language));
        }

        public void setDefaultTranslations(Language language, Map<String, ?> translations) {
            translations.forEach((code, value) -> putDefault(language, code, value));
        }

        public <T> void setDefaultTranslation(Language language, String code, Translation.Type<T> type, T value) {
            if (!type.accepts(value)) throw new IllegalArgumentException("Translation " + code + " is not of type " + type);
            putDefault(language, code, value);
        }

        private void putDefault(Language language, String code, Object value) {
            if (!(value instanceof String) && !(value instanceof List<?>)) throw new IllegalArgumentException("Translation " + code + " must be a text or a list of texts");
            defaults.computeIfAbsent(language, k -> new LinkedHashMap<>()).put(code, value);
        }

        /**
         * Writes each available language's file: codes missing from it get that language's default, or else the
         * default language's; what the file already has (edits) stays. Then the files are read back.
         */
        public void saveDefaults() {
            folder.mkdirs();
            for (Language language : available) {
                File file = getFile(language);
                YamlConfiguration yaml = file.isFile() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
                Map<String, Object> values = new LinkedHashMap<>(defaults.getOrDefault(defaultLanguage, Map.of()));
                values.putAll(defaults.getOrDefault(language, Map.of()));
                values.forEach((code, value) -> {
                    if (!yaml.contains(code)) yaml.set(code, value);
                });
                try {
                    yaml.save(file);
                } catch (IOException e) {
                    plugin.getLogger().warning("[LanguagesAPI] Could not save " + file + ": " + e.getMessage());
                }
                Map<String, Object> read = new HashMap<>();
                for (String key : yaml.getKeys(true)) if (!yaml.isConfigurationSection(key)) read.put(key, yaml.get(key));
                saved.put(language, read);
            }
        }

        public <T> Translation<T> getTranslation(String code, Translation.Type<T> type) {
            return new Translation<>(this, code, type);
        }

        /** The raw value for a code: in that language if available here, else in the default language; null when unknown. */
        Object lookUp(Language language, String code) {
            if (language != null && available.contains(language)) {
                Object value = find(language, code);
                if (value != null) return value;
            }
            return find(defaultLanguage, code);
        }

        private Object find(Language language, String code) {
            Object value = saved.getOrDefault(language, Map.of()).get(code);
            return value != null ? value : defaults.getOrDefault(language, Map.of()).get(code);
        }
    }
}
