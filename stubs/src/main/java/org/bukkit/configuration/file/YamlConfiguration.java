// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfiguration), through SnakeYAML, as on 1.18.1+:
// block comments above keys, inline comments after values, a header (the comment block at the top, ended by a
// blank line) and a footer (comments after the last key) are read and written back; ConfigurationSerializable
// values are saved as maps with "==: <class>" and read back through ConfigurationSerialization.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.AnchorNode;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    public YamlConfiguration() { }

    // ---- saving ------------------------------------------------------------------------------

    @Override
    public String saveToString() {
        DumperOptions dumper = dumperOptions();
        Representer representer = new Representer(dumper);
        MappingNode root = sectionNode(this, representer);

        List<String> header = new ArrayList<>(options().getHeader());
        if (!header.isEmpty()) header.add(null); // blank line between the header and the first key
        root.setBlockComments(commentLines(header, CommentType.BLOCK));
        root.setEndComments(commentLines(options().getFooter(), CommentType.BLOCK));
        if (root.getValue().isEmpty()) {
            if (root.getBlockComments().isEmpty() && root.getEndComments().isEmpty()) return "";
            root.setFlowStyle(DumperOptions.FlowStyle.FLOW);
        }
        StringWriter out = new StringWriter();
        new Yaml(new ValueConstructor(loaderOptions()), representer, dumper, loaderOptions()).serialize(root, out);
        return out.toString();
    }

    private DumperOptions dumperOptions() {
        DumperOptions dumper = new DumperOptions();
        dumper.setProcessComments(true);
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(options().indent());
        dumper.setWidth(Integer.MAX_VALUE / 2);
        dumper.setSplitLines(false);
        return dumper;
    }

    private MappingNode sectionNode(ConfigurationSection section, Representer representer) {
        List<NodeTuple> tuples = new ArrayList<>();
        for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
            String key = entry.getKey();
            Node keyNode = representer.represent(key);
            Node valueNode = entry.getValue() instanceof ConfigurationSection child
                    ? sectionNode(child, representer) : representer.represent(plain(entry.getValue()));
            keyNode.setBlockComments(commentLines(section.getComments(key), CommentType.BLOCK));
            List<CommentLine> inline = commentLines(section.getInlineComments(key), CommentType.IN_LINE);
            // A nested map or list carries its inline comment on the key line ("key: # comment").
            if (valueNode instanceof MappingNode || valueNode instanceof SequenceNode) keyNode.setInLineComments(inline);
            else valueNode.setInLineComments(inline);
            tuples.add(new NodeTuple(keyNode, valueNode));
        }
        return new MappingNode(Tag.MAP, tuples, DumperOptions.FlowStyle.BLOCK);
    }

    /** Sections and serializable objects become plain maps (the latter led by "=="), recursively. */
    private static Object plain(Object value) {
        if (value instanceof ConfigurationSection section) {
            Map<String, Object> map = new LinkedHashMap<>();
            section.getValues(false).forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (value instanceof ConfigurationSerializable serializable) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, ConfigurationSerialization.getAlias(serializable.getClass()));
            serializable.serialize().forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (value instanceof Map<?, ?> source) {
            Map<Object, Object> map = new LinkedHashMap<>();
            source.forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (value instanceof List<?> || value instanceof Collection<?> && !(value instanceof java.util.Set<?>)) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) value) list.add(plain(o));
            return list;
        }
        return value;
    }

    /** Comment texts to SnakeYAML lines: null is a blank line, other texts get one space after '#'. */
    private static List<CommentLine> commentLines(List<String> comments, CommentType type) {
        List<CommentLine> lines = new ArrayList<>();
        if (comments == null) return lines;
        for (String comment : comments) {
            if (comment == null) {
                lines.add(new CommentLine(null, null, "", CommentType.BLANK_LINE));
                continue;
            }
            for (String line : comment.split("\r?\n", -1)) lines.add(new CommentLine(null, null, line.isEmpty() ? "" : " " + line, type));
        }
        return lines;
    }

    // ---- loading -----------------------------------------------------------------------------

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        // This check and those in loadConfiguration throw NullPointerException, where Bukkit
        // throws IllegalArgumentException.
        Objects.requireNonNull(contents, "Contents cannot be null");
        LoaderOptions loader = loaderOptions();
        ValueConstructor constructor = new ValueConstructor(loader);
        DumperOptions dumper = dumperOptions();
        Yaml yaml = new Yaml(constructor, new Representer(dumper), dumper, loader);
        Node node;
        try {
            node = yaml.compose(new StringReader(contents));
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (node != null && !(node instanceof MappingNode)) throw new InvalidConfigurationException("Top level is not a Map.");

        for (String key : new ArrayList<>(getKeys(false))) set(key, null);
        if (node == null) return;
        MappingNode root = (MappingNode) node;
        options().setHeader(header(root));
        options().setFooter(texts(root.getEndComments()));
        try {
            read(root, this, constructor);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    /**
     * The header: the root's own comments, or else the part of the first key's comments up to their
     * last blank line; without the blank line that ends it and without leading blank lines.
     */
    private static List<String> header(MappingNode root) {
        List<CommentLine> lines = root.getBlockComments();
        if ((lines == null || lines.isEmpty()) && !root.getValue().isEmpty()) {
            lines = null;
            Node firstKey = root.getValue().get(0).getKeyNode();
            List<CommentLine> keyLines = firstKey.getBlockComments();
            if (keyLines != null) {
                int blank = -1;
                for (int i = 0; i < keyLines.size(); i++) if (keyLines.get(i).getCommentType() == CommentType.BLANK_LINE) blank = i;
                if (blank >= 0) {
                    lines = new ArrayList<>(keyLines.subList(0, blank + 1));
                    firstKey.setBlockComments(new ArrayList<>(keyLines.subList(blank + 1, keyLines.size())));
                }
            }
        }
        LinkedList<String> header = new LinkedList<>(texts(lines));
        if (!header.isEmpty()) header.removeLast();
        while (!header.isEmpty() && header.peekFirst() == null) header.removeFirst();
        return header;
    }

    private static void read(MappingNode node, ConfigurationSection section, ValueConstructor constructor) {
        constructor.flatten(node);
        for (NodeTuple tuple : node.getValue()) {
            Node keyNode = tuple.getKeyNode();
            Node valueNode = tuple.getValueNode();
            while (valueNode instanceof AnchorNode anchor) valueNode = anchor.getRealNode();
            String key = String.valueOf(constructor.build(keyNode));
            if (valueNode instanceof MappingNode mapping && !isSerialized(mapping)) read(mapping, section.createSection(key), constructor);
            else section.set(key, constructor.build(valueNode));
            section.setComments(key, texts(keyNode.getBlockComments()));
            boolean nested = valueNode instanceof MappingNode || valueNode instanceof SequenceNode;
            section.setInlineComments(key, texts(nested ? keyNode.getInLineComments() : valueNode.getInLineComments()));
        }
    }

    private static boolean isSerialized(MappingNode node) {
        for (NodeTuple tuple : node.getValue()) {
            if (tuple.getKeyNode() instanceof ScalarNode key && ConfigurationSerialization.SERIALIZED_TYPE_KEY.equals(key.getValue())) return true;
        }
        return false;
    }

    /** SnakeYAML lines to comment texts: a blank line is null, one space after '#' is dropped. */
    private static List<String> texts(List<CommentLine> lines) {
        List<String> texts = new ArrayList<>();
        if (lines == null) return texts;
        for (CommentLine line : lines) {
            if (line.getCommentType() == CommentType.BLANK_LINE) texts.add(null);
            else texts.add(line.getValue().startsWith(" ") ? line.getValue().substring(1) : line.getValue());
        }
        return texts;
    }

    private LoaderOptions loaderOptions() {
        LoaderOptions loader = new LoaderOptions();
        loader.setProcessComments(options().parseComments());
        loader.setMaxAliasesForCollections(Integer.MAX_VALUE);
        loader.setCodePointLimit(Integer.MAX_VALUE);
        return loader;
    }

    /** SnakeYAML's safe constructor, except that a map holding "==" becomes its serialized object. */
    private static final class ValueConstructor extends SafeConstructor {
        ValueConstructor(LoaderOptions options) {
            super(options);
            yamlConstructors.put(Tag.MAP, new MapOrSerializable());
        }

        Object build(Node node) { return constructDocument(node); }

        void flatten(MappingNode node) { flattenMapping(node); }

        private final class MapOrSerializable extends ConstructYamlMap {
            @Override
            public Object construct(Node node) {
                if (node.isTwoStepsConstruction()) throw new YAMLException("Unexpected referential mapping structure. Node: " + node);
                Map<?, ?> raw = (Map<?, ?>) super.construct(node);
                if (!raw.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)) return raw;
                Map<String, Object> typed = new LinkedHashMap<>();
                raw.forEach((k, v) -> typed.put(String.valueOf(k), v));
                try {
                    return ConfigurationSerialization.deserializeObject(typed);
                } catch (IllegalArgumentException e) {
                    throw new YAMLException("Could not deserialize object", e);
                }
            }

            @Override
            public void construct2ndStep(Node node, Object object) {
                throw new YAMLException("Unexpected referential mapping structure. Node: " + node);
            }
        }
    }

    // ---- options and factories ---------------------------------------------------------------

    @Override
    public YamlConfigurationOptions options() {
        if (options == null) options = new YamlConfigurationOptions(this);
        return (YamlConfigurationOptions) options;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        Objects.requireNonNull(file, "File cannot be null");
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
        } catch (IOException | InvalidConfigurationException e) {
            logger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        Objects.requireNonNull(reader, "Stream cannot be null");
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            logger().log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }

    private static Logger logger() {
        try {
            // In Bukkit, getLogger fails when no server is set; this stub catches that and logs to
            // the "Minecraft" logger instead.
            Logger logger = Bukkit.getLogger();
            if (logger != null) return logger;
        } catch (RuntimeException noServer) {
        }
        return Logger.getLogger("Minecraft");
    }
}
