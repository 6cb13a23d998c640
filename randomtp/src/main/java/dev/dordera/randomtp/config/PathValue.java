/*
 * Base for typed configuration keys. It keeps one dotted path and the class its value must have,
 * and reads or writes it either inside a given section or under a route prefix joined with a dot.
 * ConfigValue builds on it, and LegacyConfig takes getPath() as a migration target.
 */
package dev.dordera.randomtp.config;

import org.apache.commons.lang.Validate;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class PathValue<T> {

    private String path;
    private Class<T> type;

    public PathValue(String path, Class<T> type) {
        Validate.notNull(path);
        Validate.notNull(type);
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public Class<T> getType() {
        return type;
    }

    public T get(ConfigurationSection section){
        return section.getObject(this.path, this.type);
    }

    public T get(ConfigurationSection section, T def){
        return section.getObject(this.path, this.type, def);
    }

    /**
     * Joins the route and path with a dot: route "worlds.survival" and path "enabled" read
     * "worlds.survival.enabled".
     */
    public T get(FileConfiguration configuration, String route){
        return configuration.getObject(route + "." + this.path, this.type);
    }

    public T get(FileConfiguration configuration, String route, T def){
        return configuration.getObject(route + "." + this.path, this.type, def);
    }

    public void set(FileConfiguration configuration, String route, T value){
        configuration.set(route + "." + this.path, value);
    }

    public void set(ConfigurationSection section, T value){
        section.set(this.path, value);
    }

}
