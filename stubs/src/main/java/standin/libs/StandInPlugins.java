// Stand-in plug-ins for the outside plug-ins the plug-in hooks into (PlayerNPC, LanguagesAPI, Vault, PlaceholderAPI, Chunky):
// their descriptions, which the stand-in server uses to load them by name.
package standin.libs;

import java.util.List;

import org.bukkit.plugin.PluginDescriptionFile;

public final class StandInPlugins {

    private StandInPlugins() {
    }

    /** The stand-in plug-ins' names. */
    public static List<String> names() {
        return List.of("PlayerNPC", "LanguagesAPI", "Vault", "PlaceholderAPI", "Chunky");
    }

    /** The description of the stand-in plug-in with that name (any case), or null. */
    public static PluginDescriptionFile describe(String name) {
        if (name == null) return null;
        return switch (name.toLowerCase(java.util.Locale.ROOT)) {
            case "playernpc" -> new PluginDescriptionFile("PlayerNPC", "2023.2", PlayerNPCPlugin.class.getName());
            case "languagesapi" -> new PluginDescriptionFile("LanguagesAPI", "2023.1", LanguagesAPIPlugin.class.getName());
            case "vault" -> new PluginDescriptionFile("Vault", "1.7.3", VaultPlugin.class.getName());
            case "placeholderapi" -> new PluginDescriptionFile("PlaceholderAPI", "2.11.2", PlaceholderAPIPlugin.class.getName());
            case "chunky" -> new PluginDescriptionFile("Chunky", "1.3.52", ChunkyPlugin.class.getName());
            default -> null;
        };
    }
}
