// Stand-in for the Bukkit API (org.bukkit.plugin.PluginDescriptionFile): plugin.yml read with SnakeYAML.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private String name;
    private String main;
    private String version;
    private String description;
    private String prefix;
    private List<String> authors = new ArrayList<>();
    private List<String> depend = new ArrayList<>();
    private List<String> softDepend = new ArrayList<>();
    private List<String> loadBefore = new ArrayList<>();
    private Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        this(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        Object loaded;
        try {
            loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "plugin.yml is not valid YAML");
        }
        if (!(loaded instanceof Map<?, ?> map)) throw new InvalidDescriptionException("plugin.yml is not a map");
        loadMap(map);
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName.replace(' ', '_');
        this.version = pluginVersion;
        this.main = mainClass;
    }

    /**
     * Only the keys read below are used; others such as api-version, load, website and permissions
     * are ignored here, whereas Bukkit reads them.
     */
    private void loadMap(Map<?, ?> map) throws InvalidDescriptionException {
        name = required(map, "name");
        if (!name.matches("^[A-Za-z0-9 _.-]+$")) throw new InvalidDescriptionException("name '" + name + "' contains invalid characters.");
        name = name.replace(' ', '_');
        version = required(map, "version");
        main = required(map, "main");
        if (main.startsWith("org.bukkit.")) throw new InvalidDescriptionException("main may not be within the org.bukkit namespace");
        description = string(map.get("description"));
        prefix = string(map.get("prefix"));
        if (map.get("author") != null) authors.add(map.get("author").toString());
        authors.addAll(list(map.get("authors")));
        depend = list(map.get("depend"));
        softDepend = list(map.get("softdepend"));
        loadBefore = list(map.get("loadbefore"));
        if (map.get("commands") instanceof Map<?, ?> cmds) {
            for (Map.Entry<?, ?> entry : cmds.entrySet()) {
                Map<String, Object> values = new LinkedHashMap<>();
                if (entry.getValue() instanceof Map<?, ?> m) for (Map.Entry<?, ?> e : m.entrySet()) values.put(e.getKey().toString(), e.getValue());
                commands.put(entry.getKey().toString(), values);
            }
        } else if (map.get("commands") != null) {
            throw new InvalidDescriptionException("commands are of wrong type");
        }
    }

    private static String required(Map<?, ?> map, String key) throws InvalidDescriptionException {
        Object value = map.get(key);
        if (value == null) throw new InvalidDescriptionException(key + " is not defined");
        return value.toString();
    }

    private static String string(Object o) { return o == null ? null : o.toString(); }

    /**
     * A single scalar becomes a one-element list and names are kept as written, whereas Bukkit
     * throws InvalidDescriptionException when depend, softdepend, loadbefore or authors is not a
     * list, and turns spaces in dependency names into underscores.
     */
    private static List<String> list(Object o) {
        List<String> result = new ArrayList<>();
        if (o instanceof Iterable<?> it) for (Object e : it) result.add(e.toString());
        else if (o != null) result.add(o.toString());
        return result;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public String getDescription() { return description; }
    public String getPrefix() { return prefix; }
    public List<String> getAuthors() { return Collections.unmodifiableList(authors); }
    public List<String> getDepend() { return Collections.unmodifiableList(depend); }
    public List<String> getSoftDepend() { return Collections.unmodifiableList(softDepend); }
    public List<String> getLoadBefore() { return Collections.unmodifiableList(loadBefore); }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    public String getFullName() { return name + " v" + version; }
}
