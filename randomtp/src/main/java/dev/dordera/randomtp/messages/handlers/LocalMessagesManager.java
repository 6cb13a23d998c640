package dev.dordera.randomtp.messages.handlers;

import dev.dordera.randomtp.config.ConfigManager;
import dev.dordera.randomtp.config.ConfigValue;
import dev.dordera.randomtp.messages.MessagesHandler;
import dev.dordera.randomtp.messages.MessagesManager;
import dev.dordera.randomtp.utils.ColorUtils;

import java.util.List;
import java.util.regex.Matcher;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.Validate;
import org.bukkit.entity.Player;

/**
 * Messages read from the local messages file, with placeholders and colour codes applied on every
 * call.
 */
public class LocalMessagesManager implements MessagesHandler {

    @ColorUtils.Colored(colored = true)
    public String getMessageString(@Nullable Player player, @Nonnull String code) {
        // Rejects codes declared as lists, so a string lookup cannot silently read list data.
        Validate.isTrue(MessagesManager.Message.getMessage(code).getType().equals(String.class));
        return formatString(ConfigManager.MESSAGES.getFileConfiguration().getString(code));
    }

    @ColorUtils.Colored(colored = true)
    public List<String> getMessageList(@Nullable Player player, @Nonnull String code) {
        Validate.isTrue(MessagesManager.Message.getMessage(code).getType().equals(List.class));
        List<String> list = ConfigManager.MESSAGES.getFileConfiguration().getStringList(code);
        // Each line is formatted in place, so placeholders work in every line of a list message.
        for(int i = 0 ; i < list.size(); i++) list.set(i, formatString(list.get(i)));
        return list;
    }

    private String formatString(String string){
        // The pattern is a regex, so the brace is escaped, and the values are quoted so a $ or \ in
        // them stays as it is; the command label is read on each call, so config changes show up.
        string = string.replaceAll("\\{command}", Matcher.quoteReplacement("/" + ConfigValue.COMMAND_LABEL.get()));
        // The prefix itself is taken raw from the file, then coloured along with the rest by the
        // next step.
        string = string.replaceAll("\\{prefix}", Matcher.quoteReplacement(ConfigManager.MESSAGES.getFileConfiguration().getString(MessagesManager.Message.PREFIX.getCode())));
        string = ColorUtils.color(string);
        return string;
    }
}
