// Stand-in for the Bukkit API (org.bukkit.configuration.MemorySection): a section kept in memory, keys in
// insertion order, '.'-separated paths, defaults from the root, block and inline comments per key.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

public class MemorySection implements ConfigurationSection {

    /** One key of a section: its value and the comments written above it and after it. */
    private static final class Entry {
        Object value;
        List<String> comments = Collections.emptyList();
        List<String> inlineComments = Collections.emptyList();

        Entry(Object value) { this.value = value; }
    }

    private final Map<String, Entry> entries = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path;
    private final String fullPath;

    /** Root constructor: only a {@link Configuration} may be its own root. */
    protected MemorySection() {
        if (!(this instanceof Configuration)) throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        this.root = (Configuration) this;
        this.parent = null;
        this.path = "";
        this.fullPath = "";
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        // A null parent or path throws NullPointerException here, and an orphaned parent throws
        // IllegalStateException; Bukkit throws IllegalArgumentException for all three.
        Objects.requireNonNull(parent, "Parent cannot be null");
        Objects.requireNonNull(path, "Path cannot be null");
        this.parent = parent;
        this.path = path;
        this.root = parent.getRoot();
        if (root == null) throw new IllegalStateException("Path cannot be orphaned");
        this.fullPath = createPath(parent, path);
    }

    // ---- structure -------------------------------------------------------------------------

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> result = new LinkedHashSet<>();
        if (root != null && root.options().copyDefaults()) {
            ConfigurationSection defaults = getDefaultSection();
            if (defaults != null) result.addAll(defaults.getKeys(deep));
        }
        collect(this, "", deep, result, null);
        return result;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (root != null && root.options().copyDefaults()) {
            ConfigurationSection defaults = getDefaultSection();
            if (defaults != null) result.putAll(defaults.getValues(deep));
        }
        collect(this, "", deep, null, result);
        return result;
    }

    private void collect(ConfigurationSection section, String prefix, boolean deep, Set<String> keys, Map<String, Object> values) {
        char sep = separator();
        if (section instanceof MemorySection memory) {
            for (Map.Entry<String, Entry> e : memory.entries.entrySet()) {
                String key = prefix + e.getKey();
                Object value = e.getValue().value;
                if (keys != null) keys.add(key);
                // For getValues, Bukkit removes each key before putting it back, so keys also in
                // the defaults move to this section's order; the plain put here leaves them where
                // the defaults placed them.
                if (values != null) values.put(key, value);
                if (deep && value instanceof ConfigurationSection child) collect(child, key + sep, true, keys, values);
            }
        } else {
            for (String k : section.getKeys(false)) {
                String key = prefix + k;
                Object value = section.get(k);
                if (keys != null) keys.add(key);
                if (values != null) values.put(key, value);
                if (deep && value instanceof ConfigurationSection child) collect(child, key + sep, true, keys, values);
            }
        }
    }

    @Override
    public boolean contains(String path) { return contains(path, false); }

    @Override
    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? get(path, null) : get(path)) != null;
    }

    @Override
    public boolean isSet(String path) {
        Configuration root = getRoot();
        if (root == null) return false;
        if (root.options().copyDefaults()) return contains(path);
        return get(path, null) != null;
    }

    @Override
    public String getCurrentPath() { return fullPath; }

    @Override
    public String getName() { return path; }

    @Override
    public Configuration getRoot() { return root; }

    @Override
    public ConfigurationSection getParent() { return parent; }

    private char separator() {
        Configuration root = getRoot();
        if (root == null) throw new IllegalStateException("Cannot use section without a root");
        return root.options().pathSeparator();
    }

    // ---- get / set ---------------------------------------------------------------------------

    @Override
    public Object get(String path) { return get(path, getDefault(path)); }

    @Override
    public Object get(String path, Object def) {
        Objects.requireNonNull(path, "Path cannot be null");
        if (path.isEmpty()) return this;
        int cut = path.indexOf(separator());
        if (cut < 0) {
            Entry entry = entries.get(path);
            return entry == null ? def : entry.value;
        }
        // Unlike Bukkit, which returns def when a path step is not set in this section, this goes
        // through getConfigurationSection. That call creates an empty section when one exists only
        // in the defaults, so get, contains and the typed getters can add keys.
        ConfigurationSection child = getConfigurationSection(path.substring(0, cut));
        return child == null ? def : child.get(path.substring(cut + 1), def);
    }

    @Override
    public void set(String path, Object value) {
        Objects.requireNonNull(path, "Path cannot be null");
        if (path.isEmpty()) throw new IllegalArgumentException("Cannot set to an empty path");
        int cut = path.indexOf(separator());
        if (cut < 0) {
            if (value == null) {
                entries.remove(path);
            } else {
                Entry entry = entries.get(path);
                if (entry == null) entries.put(path, new Entry(value));
                else entry.value = value;
            }
            return;
        }
        String head = path.substring(0, cut);
        ConfigurationSection child = getConfigurationSection(head);
        if (child == null) {
            if (value == null) return; // nothing to remove
            child = createSection(head);
        }
        child.set(path.substring(cut + 1), value);
    }

    @Override
    public ConfigurationSection createSection(String path) {
        Objects.requireNonNull(path, "Path cannot be null");
        if (path.isEmpty()) throw new IllegalArgumentException("Cannot create section at empty path");
        int cut = path.indexOf(separator());
        if (cut < 0) {
            MemorySection section = new MemorySection(this, path);
            entries.put(path, new Entry(section));
            return section;
        }
        String head = path.substring(0, cut);
        ConfigurationSection child = getConfigurationSection(head);
        if (child == null) child = createSection(head);
        return child.createSection(path.substring(cut + 1));
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> map) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = e.getKey().toString();
            if (e.getValue() instanceof Map<?, ?> child) section.createSection(key, child);
            else section.set(key, e.getValue());
        }
        return section;
    }

    // ---- typed getters -----------------------------------------------------------------------

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value != null ? value.toString() : def;
    }

    @Override
    public boolean isString(String path) { return get(path) instanceof String; }

    @Override
    public int getInt(String path) {
        Object def = getDefault(path);
        return getInt(path, def instanceof Number n ? n.intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        Object value = get(path, def);
        return value instanceof Number n ? n.intValue() : def;
    }

    @Override
    public boolean isInt(String path) { return get(path) instanceof Integer; }

    @Override
    public boolean getBoolean(String path) {
        Object def = getDefault(path);
        return getBoolean(path, def instanceof Boolean b ? b : false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, def);
        return value instanceof Boolean b ? b : def;
    }

    @Override
    public boolean isBoolean(String path) { return get(path) instanceof Boolean; }

    @Override
    public double getDouble(String path) {
        Object def = getDefault(path);
        return getDouble(path, def instanceof Number n ? n.doubleValue() : 0);
    }

    @Override
    public double getDouble(String path, double def) {
        Object value = get(path, def);
        return value instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public boolean isDouble(String path) { return get(path) instanceof Double; }

    @Override
    public long getLong(String path) {
        Object def = getDefault(path);
        return getLong(path, def instanceof Number n ? n.longValue() : 0);
    }

    @Override
    public long getLong(String path, long def) {
        Object value = get(path, def);
        return value instanceof Number n ? n.longValue() : def;
    }

    @Override
    public boolean isLong(String path) { return get(path) instanceof Long; }

    @Override
    public List<?> getList(String path) {
        Object def = getDefault(path);
        return getList(path, def instanceof List<?> l ? l : null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        Object value = get(path, def);
        return value instanceof List<?> l ? l : def;
    }

    @Override
    public boolean isList(String path) { return get(path) instanceof List; }

    @Override
    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        List<String> result = new ArrayList<>();
        if (list == null) return result;
        for (Object o : list) {
            // Any Number is kept here; Bukkit keeps only the primitive wrapper types, so a
            // BigInteger or BigDecimal element is dropped there.
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) result.add(String.valueOf(o));
        }
        return result;
    }

    @Override
    public <T> T getObject(String path, Class<T> clazz) {
        Objects.requireNonNull(clazz, "Class cannot be null");
        Object def = getDefault(path);
        return getObject(path, clazz, clazz.isInstance(def) ? clazz.cast(def) : null);
    }

    @Override
    public <T> T getObject(String path, Class<T> clazz, T def) {
        Objects.requireNonNull(clazz, "Class cannot be null");
        Object value = get(path, def);
        return clazz.isInstance(value) ? clazz.cast(value) : def;
    }

    @Override
    public <T extends ConfigurationSerializable> T getSerializable(String path, Class<T> clazz) { return getObject(path, clazz); }

    @Override
    public <T extends ConfigurationSerializable> T getSerializable(String path, Class<T> clazz, T def) { return getObject(path, clazz, def); }

    @Override
    public Location getLocation(String path) { return getSerializable(path, Location.class); }

    @Override
    public Location getLocation(String path, Location def) { return getSerializable(path, Location.class, def); }

    @Override
    public boolean isLocation(String path) { return getSerializable(path, Location.class) != null; }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) return value instanceof ConfigurationSection s ? s : null;
        // Only a default section: make a real (empty) one here, as Bukkit does.
        value = get(path, getDefault(path));
        return value instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    // ---- defaults ----------------------------------------------------------------------------

    @Override
    public ConfigurationSection getDefaultSection() {
        Configuration root = getRoot();
        Configuration defaults = root == null ? null : root.getDefaults();
        if (defaults != null && defaults.isConfigurationSection(getCurrentPath())) return defaults.getConfigurationSection(getCurrentPath());
        return null;
    }

    @Override
    public void addDefault(String path, Object value) {
        Objects.requireNonNull(path, "Path cannot be null");
        Configuration root = getRoot();
        if (root == null) throw new IllegalStateException("Cannot add default without root");
        if (root == this) throw new UnsupportedOperationException("Unsupported addDefault(String, Object) implementation");
        root.addDefault(createPath(this, path), value);
    }

    protected Object getDefault(String path) {
        Objects.requireNonNull(path, "Path cannot be null");
        Configuration root = getRoot();
        Configuration defaults = root == null ? null : root.getDefaults();
        return defaults == null ? null : defaults.get(createPath(this, path));
    }

    // ---- comments ----------------------------------------------------------------------------

    private Entry entryAt(String path) {
        Objects.requireNonNull(path, "Path cannot be null");
        int cut = path.indexOf(separator());
        if (cut < 0) return entries.get(path);
        ConfigurationSection child = getConfigurationSection(path.substring(0, cut));
        return child instanceof MemorySection memory ? memory.entryAt(path.substring(cut + 1)) : null;
    }

    private static List<String> commentList(List<String> comments) {
        return comments == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(comments));
    }

    @Override
    public List<String> getComments(String path) {
        Entry entry = entryAt(path);
        return entry == null ? Collections.emptyList() : entry.comments;
    }

    @Override
    public List<String> getInlineComments(String path) {
        Entry entry = entryAt(path);
        return entry == null ? Collections.emptyList() : entry.inlineComments;
    }

    @Override
    public void setComments(String path, List<String> comments) {
        Entry entry = entryAt(path);
        if (entry != null) entry.comments = commentList(comments);
    }

    @Override
    public void setInlineComments(String path, List<String> comments) {
        Entry entry = entryAt(path);
        if (entry != null) entry.inlineComments = commentList(comments);
    }

    // ---- paths -------------------------------------------------------------------------------

    public static String createPath(ConfigurationSection section, String key) {
        return createPath(section, key, section == null ? null : section.getRoot());
    }

    /** The path of {@code key} under {@code section}, written relative to {@code relativeTo}. */
    public static String createPath(ConfigurationSection section, String key, ConfigurationSection relativeTo) {
        Objects.requireNonNull(section, "Cannot create path without a section");
        Configuration root = section.getRoot();
        if (root == null) throw new IllegalStateException("Cannot create path without a root");
        char sep = root.options().pathSeparator();
        StringBuilder builder = new StringBuilder();
        // The walk stops before the root. Bukkit also inserts the root's empty name, so when
        // relativeTo is not an ancestor it gives .a.k where this gives a.k.
        for (ConfigurationSection s = section; s != null && s != relativeTo && s.getParent() != null; s = s.getParent()) {
            if (builder.length() > 0) builder.insert(0, sep);
            builder.insert(0, s.getName());
        }
        if (key != null && !key.isEmpty()) {
            if (builder.length() > 0) builder.append(sep);
            builder.append(key);
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        Configuration root = getRoot();
        return getClass().getSimpleName() + "[path='" + getCurrentPath() + "', root='" + (root == null ? null : root.getClass().getSimpleName()) + "']";
    }
}
