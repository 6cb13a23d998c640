// Stand-in for the LanguagesAPI library (dev.dordera.languages.api.Translation): one message code of a hooked plug-in,
// read in a player's language (their client locale) or the server's default language, with & colour codes translated.
package dev.dordera.languages.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Translation<T> {

    private final LanguagesAPI.PluginManager pluginManager;
    private final String code;
    private final Type<T> type;

    Translation(LanguagesAPI.PluginManager pluginManager, String code, Type<T> type) {
        this.pluginManager = pluginManager;
        this.code = code;
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public Type<T> getType() {
        return type;
    }

    /** In the player's language when the plug-in has it, else in the plug-in's default; no player: the server's default. */
    public T getForPlayer(Player player) {
        if (player == null) return getInServerDefaultLanguage();
        return get(Language.fromLocale(player.getLocale()));
    }

    public T getInServerDefaultLanguage() {
        return get(LanguagesAPI.getServerDefaultLanguage());
    }

    public T get(Language language) {
        Object raw = pluginManager.lookUp(language, code);
        return type.convert(raw == null ? code : raw);
    }

    /** The shape of a translation: STRING or LIST (of strings). */
    public static final class Type<V> {

        public static final Type<String> STRING = new Type<>("STRING", raw -> color(raw instanceof List<?> list ? String.join("\n", strings(list)) : String.valueOf(raw)));
        public static final Type<List<String>> LIST = new Type<>("LIST", raw -> {
            List<String> lines = raw instanceof List<?> list ? strings(list) : new ArrayList<>(List.of(String.valueOf(raw).split("\n", -1)));
            lines.replaceAll(Type::color);
            return lines;
        });

        private final String name;
        private final Function<Object, V> converter;

        private Type(String name, Function<Object, V> converter) {
            this.name = name;
            this.converter = converter;
        }

        public String name() {
            return name;
        }

        V convert(Object raw) {
            return converter.apply(raw);
        }

        boolean accepts(Object value) {
            return this == LIST ? value instanceof List<?> : value instanceof String;
        }

        private static List<String> strings(List<?> list) {
            List<String> lines = new ArrayList<>();
            for (Object o : list) lines.add(String.valueOf(o));
            return lines;
        }

        private static String color(String s) {
            return ChatColor.translateAlternateColorCodes('&', s);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
