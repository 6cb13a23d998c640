/*
 * Serves messages from the LanguagesAPI plugin's per-language translations. The constructor takes
 * the plugin manager from IntegrationsManager, and onEnable registers English defaults from
 * MessagesManager.Message plus one Spanish entry before saving defaults. Lookups fetch a
 * translation by code and type, either for a player's language or in the server default. Strings
 * pass through formatString to fill {command} and {prefix}; lists are returned without placeholder
 * replacement.
 */
package dev.dordera.randomtp.messages.handlers;

import dev.dordera.languages.api.Language;
import dev.dordera.languages.api.LanguagesAPI;
import dev.dordera.languages.api.Translation;
import dev.dordera.randomtp.config.ConfigValue;
import dev.dordera.randomtp.debug.DebugManager;
import dev.dordera.randomtp.integration.IntegrationsManager;
import dev.dordera.randomtp.messages.MessagesHandler;
import dev.dordera.randomtp.messages.MessagesManager;

import java.util.List;
import java.util.regex.Matcher;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LanguagesAPIMessagesManager implements MessagesHandler {

    private LanguagesAPI.PluginManager pluginManager;

    public LanguagesAPIMessagesManager() {
        DebugManager.debug("Using LanguagesAPI Message Handler");
        pluginManager = IntegrationsManager.getLanguagesAPI().getPluginManager();
    }

    @Override
    public void onEnable() {
        // The full English set and the Spanish entry are both registered before saveDefaults runs.
        pluginManager.setDefaultTranslations(Language.en_US, MessagesManager.Message.getDefaults());
        setDefaultTranslation(Language.es_ES, MessagesManager.Message.WORLD_NO_EXIST, "&cEste mundo no existe.");
        pluginManager.saveDefaults();
    }

    public <T> void setDefaultTranslation(Language language, MessagesManager.Message<T> message, T def) {
        Translation.Type type = Translation.Type.STRING;
        // Only messages declared as List map to LIST; String and any other declared type are
        // registered as STRING.
        if(message.getType().equals(List.class)) type = Translation.Type.LIST;
        pluginManager.setDefaultTranslation(language, message.getCode(), type, def);
    }

    @Override
    public String getMessageString(@Nullable Player player, @NotNull String code) {
        return formatString(player, pluginManager.getTranslation(code, Translation.Type.STRING).getForPlayer(player));
    }

    @Override
    public List<String> getMessageList(@Nullable Player player, @NotNull String code) {
        return pluginManager.getTranslation(code, Translation.Type.LIST).getForPlayer(player);
    }

    @Override
    public String getMessageString(@NotNull String code) {
        // Overrides the interface default so a code-only call reads the server default language
        // instead of calling getForPlayer with null; the prefix inside formatString is still
        // fetched with a null player.
        return formatString(null, pluginManager.getTranslation(code, Translation.Type.STRING).getInServerDefaultLanguage());
    }

    private String formatString(@Nullable Player player, String string){
        // The same placeholders as in the local messages file, with the prefix of the same language.
        string = string.replaceAll("\\{command}", Matcher.quoteReplacement("/" + ConfigValue.COMMAND_LABEL.get()));
        String prefix = pluginManager.getTranslation(MessagesManager.Message.PREFIX.getCode(), Translation.Type.STRING).getForPlayer(player);
        // quoteReplacement keeps any $ or \ in the translated prefix literal rather than treating
        // it as a group reference.
        return string.replaceAll("\\{prefix}", Matcher.quoteReplacement(prefix));
    }

    @Override
    public List<String> getMessageList(@NotNull String code) {
        // Like getMessageList above, the list is returned without {command} or {prefix}
        // replacement.
        return pluginManager.getTranslation(code, Translation.Type.LIST).getInServerDefaultLanguage();
    }
}
