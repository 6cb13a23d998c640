// Stand-in for the Bukkit API (org.bukkit.configuration.MemoryConfiguration): the in-memory root section.
package org.bukkit.configuration;

import java.util.Map;
import java.util.Objects;

public class MemoryConfiguration extends MemorySection implements Configuration {
    protected Configuration defaults;
    protected MemoryConfigurationOptions options;

    public MemoryConfiguration() { }

    public MemoryConfiguration(Configuration defaults) {
        this.defaults = defaults;
    }

    @Override
    public void addDefault(String path, Object value) {
        // Null arguments throw NullPointerException here and in MemorySection; Bukkit's checks
        // throw IllegalArgumentException.
        Objects.requireNonNull(path, "Path may not be null");
        if (defaults == null) defaults = new MemoryConfiguration();
        defaults.set(path, value);
    }

    @Override
    public void addDefaults(Map<String, Object> values) {
        Objects.requireNonNull(values, "Defaults may not be null");
        values.forEach(this::addDefault);
    }

    @Override
    public void addDefaults(Configuration values) {
        Objects.requireNonNull(values, "Defaults may not be null");
        for (String key : values.getKeys(true)) {
            if (!values.isConfigurationSection(key)) addDefault(key, values.get(key));
        }
    }

    @Override
    public void setDefaults(Configuration defaults) {
        Objects.requireNonNull(defaults, "Defaults may not be null");
        this.defaults = defaults;
    }

    @Override
    public Configuration getDefaults() { return defaults; }

    @Override
    public ConfigurationSection getParent() { return null; }

    @Override
    public MemoryConfigurationOptions options() {
        if (options == null) options = new MemoryConfigurationOptions(this);
        return options;
    }
}
