// Stand-in for the Bukkit API (org.bukkit.configuration.serialization.ConfigurationSerialization): turns a map
// carrying "==: <alias or class name>" back into its object, through the class's static deserialize(Map) or
// valueOf(Map), or a constructor taking a Map.
package org.bukkit.configuration.serialization;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigurationSerialization {
    public static final String SERIALIZED_TYPE_KEY = "==";
    private static final Map<String, Class<? extends ConfigurationSerializable>> ALIASES = new ConcurrentHashMap<>();

    protected ConfigurationSerialization() { }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args, Class<? extends ConfigurationSerializable> clazz) {
        Objects.requireNonNull(args, "Args must not be null");
        Objects.requireNonNull(clazz, "Class must not be null");
        for (String name : new String[] {"deserialize", "valueOf"}) {
            Method method;
            try {
                method = clazz.getDeclaredMethod(name, Map.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            if (!Modifier.isStatic(method.getModifiers()) || !clazz.isAssignableFrom(method.getReturnType())) continue;
            // A method that throws or returns null ends the search here with null, while Bukkit
            // goes on to valueOf and then to the Map constructor.
            try {
                method.setAccessible(true);
                return (ConfigurationSerializable) method.invoke(null, args);
            } catch (ReflectiveOperationException | RuntimeException e) {
                log("Could not call method '" + method + "' of " + clazz + " for deserialization", e);
                return null;
            }
        }
        try {
            Constructor<? extends ConfigurationSerializable> constructor = clazz.getDeclaredConstructor(Map.class);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            log("Could not call constructor '" + clazz.getName() + "(Map)' for deserialization", e);
            return null;
        }
    }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Objects.requireNonNull(args, "Args must not be null");
        Object alias = args.get(SERIALIZED_TYPE_KEY);
        if (alias == null) throw new IllegalArgumentException("Args doesn't contain type key ('" + SERIALIZED_TYPE_KEY + "')");
        Class<? extends ConfigurationSerializable> clazz = getClassByAlias(alias.toString());
        if (clazz == null) throw new IllegalArgumentException("Specified class does not exist ('" + alias + "')");
        return deserializeObject(args, clazz);
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz) {
        registerClass(clazz, getAlias(clazz));
        registerClass(clazz, clazz.getName());
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz, String alias) {
        ALIASES.put(alias, clazz);
    }

    public static void unregisterClass(String alias) {
        ALIASES.remove(alias);
    }

    public static void unregisterClass(Class<? extends ConfigurationSerializable> clazz) {
        ALIASES.values().removeIf(clazz::equals);
    }

    /** A registered alias, or else a class of that name that is ConfigurationSerializable. */
    public static Class<? extends ConfigurationSerializable> getClassByAlias(String alias) {
        Class<? extends ConfigurationSerializable> clazz = ALIASES.get(alias);
        if (clazz != null) return clazz;
        // This search of class loaders by class name goes beyond Bukkit, whose getClassByAlias
        // only reads the registered aliases.
        for (ClassLoader loader : new ClassLoader[] {Thread.currentThread().getContextClassLoader(), ConfigurationSerialization.class.getClassLoader()}) {
            if (loader == null) continue;
            try {
                Class<?> found = Class.forName(alias, true, loader);
                if (ConfigurationSerializable.class.isAssignableFrom(found)) return found.asSubclass(ConfigurationSerializable.class);
            } catch (ClassNotFoundException | LinkageError ignored) {
            }
        }
        return null;
    }

    /** The name written under "==" when an object of this class is saved. */
    public static String getAlias(Class<? extends ConfigurationSerializable> clazz) {
        // Annotations are ignored here, while Bukkit returns the @SerializableAs value when the
        // class carries one.
        return clazz.getName();
    }

    private static void log(String message, Throwable e) {
        Throwable cause = e instanceof InvocationTargetException ite && ite.getCause() != null ? ite.getCause() : e;
        Logger.getLogger(ConfigurationSerialization.class.getName()).log(Level.SEVERE, message, cause);
    }
}
