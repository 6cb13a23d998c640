// Stand-in for PlaceholderAPI (me.clip.placeholderapi.PlaceholderAPI): replaces %identifier_params% through the registered
// expansions; placeholders no expansion answers are left as they are.
package me.clip.placeholderapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%\\s]*)%");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new LinkedHashMap<>();

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null) return null;
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = EXPANSIONS.get(matcher.group(1).toLowerCase(Locale.ROOT));
            String value = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
            matcher.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    public static List<String> setPlaceholders(OfflinePlayer player, List<String> text) {
        if (text == null) return null;
        List<String> out = new ArrayList<>();
        for (String line : text) out.add(setPlaceholders(player, line));
        return out;
    }

    public static String setPlaceholders(Player player, String text) {
        return setPlaceholders((OfflinePlayer) player, text);
    }

    public static List<String> setPlaceholders(Player player, List<String> text) {
        return setPlaceholders((OfflinePlayer) player, text);
    }

    public static boolean isRegistered(String identifier) {
        return EXPANSIONS.containsKey(identifier.toLowerCase(Locale.ROOT));
    }

    public static PlaceholderExpansion getExpansion(String identifier) {
        return EXPANSIONS.get(identifier.toLowerCase(Locale.ROOT));
    }

    /** Used by {@link PlaceholderExpansion#register()}: false when the identifier is taken. */
    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        return EXPANSIONS.putIfAbsent(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion) == null;
    }

    public static boolean unregisterExpansion(PlaceholderExpansion expansion) {
        return EXPANSIONS.remove(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
    }

    /** Drops every expansion (the PlaceholderAPI plug-in calls it when it is disabled). */
    public static void unregisterAll() {
        EXPANSIONS.clear();
    }
}
