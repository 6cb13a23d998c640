/*
 * Binds configuration keys to typed accessors. Each constant pairs a dotted YAML path and an
 * expected class with a ConfigManager. get and set reach that manager's FileConfiguration on every
 * call and cache nothing. The two-argument factory ties every constant here to
 * ConfigManager.CONFIG, and LegacyConfig uses these paths as the targets it moves old keys into.
 */
package dev.dordera.randomtp.config;

import javax.annotation.Nonnull;

import org.apache.commons.lang.Validate;

public class ConfigValue<T> extends PathValue<T>{

    /**
     * Returns the raw type, so the result can be assigned to any ConfigValue<X>; callers keep the
     * declared X and the passed class in step.
     */
    public static ConfigValue of(ConfigManager configManager, String path, Class<?> type){
        return new ConfigValue(configManager, path, type);
    }

    public static ConfigValue of(String path, Class<?> type){
        return of(ConfigManager.CONFIG, path, type);
    }


    public static final ConfigValue<Boolean> AUTO_UPDATE = of("auto-update", Boolean.class);
    public static final ConfigValue<Boolean> DEBUG = of("debug", Boolean.class);

    public static final ConfigValue<String> COMMAND_LABEL = of("command.label", String.class);
    public static final ConfigValue<Boolean> COMMAND_ENABLED = of("command.enabled", Boolean.class);
    public static final ConfigValue<Boolean> COMMAND_TO_OTHER_WORLDS = of("command.to-other-worlds", Boolean.class);

    public static final ConfigValue<Boolean> USE_PERMISSIONS = of("use-permissions", Boolean.class);

    public static final ConfigValue<Integer> TELEPORT_TIMER_INVINCIBLE = of("teleport.timer.invincible", Integer.class);
    public static final ConfigValue<Integer> TELEPORT_TIMER_MAX_SEARCH = of("teleport.timer.max-search", Integer.class);
    public static final ConfigValue<Integer> TELEPORT_TIMER_COOLDOWN = of("teleport.timer.cooldown", Integer.class);

    public static final ConfigValue<Boolean> TELEPORT_EFFECT_VISUAL = of("teleport.effects.visual", Boolean.class);
    public static final ConfigValue<Boolean> TELEPORT_EFFECT_SOUNDS = of("teleport.effects.sounds", Boolean.class);
    public static final ConfigValue<Boolean> TELEPORT_EFFECT_SLOWNESS = of("teleport.effects.slowness", Boolean.class);

    public static final ConfigValue<Boolean> TELEPORT_CANCEL_SNEAK = of("teleport.cancel.sneak", Boolean.class);
    public static final ConfigValue<Boolean> TELEPORT_CANCEL_MOVE = of("teleport.cancel.move", Boolean.class);
    public static final ConfigValue<Boolean> TELEPORT_CANCEL_TELEPORT = of("teleport.cancel.teleport", Boolean.class);
    public static final ConfigValue<Boolean> TELEPORT_CANCEL_DAMAGE = of("teleport.cancel.damage", Boolean.class);
    public static final ConfigValue<Boolean> TELEPORT_CANCEL_DIE = of("teleport.cancel.die", Boolean.class);

    public static final ConfigValue<Boolean> INTEGRATIONS_VAULT_ENABLED = of("integrations.vault.enabled", Boolean.class);


    /**
     * Supplies the FileConfiguration behind every read and write; the constructor rejects null.
     */
    private ConfigManager configManager;

    public ConfigValue(@Nonnull ConfigManager configManager, @Nonnull String path, @Nonnull Class<T> type) {
        super(path, type);
        Validate.notNull(configManager);
        this.configManager = configManager;
    }

    public ConfigManager getConfigManager(){
        return this.configManager;
    }

    /**
     * Uses Bukkit's getObject, so a missing value, or one of another class, yields the
     * configuration's default for this path, or null when there is none.
     */
    public T get(){
        return this.configManager.getFileConfiguration().getObject(this.getPath(), this.getType());
    }

    /**
     * Same lookup, but defaultValue is returned when the path is absent or holds a value of
     * another class.
     */
    public T get(T defaultValue){
        return this.configManager.getFileConfiguration().getObject(this.getPath(), this.getType(), defaultValue);
    }

    /**
     * Changes only the in-memory configuration; writing it to disk is left to whoever saves the
     * manager's file.
     */
    public void set(T value){
        this.configManager.getFileConfiguration().set(this.getPath(), value);
    }


}
