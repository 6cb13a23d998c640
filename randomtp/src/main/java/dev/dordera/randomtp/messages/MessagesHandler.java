/*
 * Defines how message codes are resolved to a single string or a list of strings, optionally for a
 * given player. The code-only default methods pass a null player, and onEnable and onDisable are
 * empty hooks that implementations may override.
 */
package dev.dordera.randomtp.messages;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.entity.Player;

public interface MessagesHandler {

    String getMessageString(@Nullable Player player, @Nonnull String code);
    List<String> getMessageList(@Nullable Player player, @Nonnull String code);

    default String getMessageString(@Nonnull String code){
        return getMessageString(null, code);
    }

    default List<String> getMessageList(@Nonnull String code){
        return getMessageList(null, code);
    }

    default void onEnable(){
    }

    default void onDisable(){
    }

}
