/*
 * Central registry and dispatcher for the plugin's player-facing text. A single static
 * MessagesHandler is picked at enable time from the integration state and resolves message codes
 * to a String or List<String>, optionally per player. The static helpers fill {key} placeholders
 * and apply ColorUtils coloring. The nested Message class holds one typed constant per message
 * code, with its default text and optional ChatMessageType, and registers each constant in a
 * shared map as the class initializes. It also sends a resolved, placeholder-filled line to a
 * player or console. onEnable or setHandler must run before any lookup, since every lookup and
 * Message.getValue goes through the handler field.
 */
package dev.dordera.randomtp.messages;

import com.mojang.datafixers.util.Pair;

import dev.dordera.randomtp.config.ConfigManager;
import dev.dordera.randomtp.config.ConfigValue;
import dev.dordera.randomtp.integration.IntegrationsManager;
import dev.dordera.randomtp.messages.handlers.LanguagesAPIMessagesManager;
import dev.dordera.randomtp.messages.handlers.LocalMessagesManager;
import dev.dordera.randomtp.utils.ColorUtils;
import dev.dordera.spigot.server.ServerVersion;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.apache.commons.lang.Validate;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MessagesManager {

    /**
     * Shared by all static lookups and by every Message instance. It stays null until onEnable or
     * setHandler runs, so any lookup before then throws NullPointerException.
     */
    private static MessagesHandler handler;

    public static void onEnable(){
        // Picks LanguagesAPIMessagesManager when IntegrationsManager reports that integration in
        // use, and LocalMessagesManager otherwise; setHandler then enables whichever was chosen.
        setHandler((IntegrationsManager.isUsingLanguagesAPI()) ? new LanguagesAPIMessagesManager() : new LocalMessagesManager());
    }

    public static void onDisable(){
        // Disables only the current handler. Calling this before onEnable throws
        // NullPointerException because handler is still null.
        handler.onDisable();
    }

    public static void setHandler(MessagesHandler messagesHandler){
        // Any previous handler is replaced without its onDisable being called here.
        handler = messagesHandler;
        // The handler is enabled only after it is stored, so anything its onEnable does through
        // the static lookups already reaches the new handler.
        handler.onEnable();
    }

    public static MessagesHandler getHandler(){
        return handler;
    }

    /**
     * Resolution is left entirely to the handler: a player lets it pick per-player text, while
     * null asks for the text without a player.
     */
    public static String getMessageString(@Nullable Player player, @Nonnull String code){
        return handler.getMessageString(player, code);
    }

    public static List<String> getMessageList(@Nullable Player player, @Nonnull String code){
        return handler.getMessageList(player, code);
    }

    /**
     * Convenience overloads that pass a null player, for senders that are not players, such as the
     * console.
     */
    public static String getMessageString(@Nonnull String code){
        return getMessageString(null, code);
    }

    public static List<String> getMessageList(@Nonnull String code){
        return getMessageList(null, code);
    }

    /**
     * Resolves the message for the player through Message.getValue and then fills placeholders. No
     * coloring is applied here, unlike placeholderAndColor.
     */
    public static String placeholder(@Nonnull Message<String> message, Player player, Pair<String, String>... placeholders){
        return placeholder(message.getValue(player), placeholders);
    }

    /**
     * Applies the pairs in order, so a value that itself contains a later pair's {key} is replaced
     * again by that later pair. A null varargs array returns the message unchanged.
     */
    public static String placeholder(@Nonnull String message, Pair<String, String>... placeholders){
        // Each pair replaces every "{first}" with second. The key goes into the regex pattern as
        // written, while the value is quoted, so a value such as "$5" is inserted literally.
        // Example: "Remove NPC {id} with destination to {world}" with ("id","3") and
        // ("world","world_nether") becomes "Remove NPC 3 with destination to world_nether".
        if(placeholders != null) for (Pair<String, String> placeholder : placeholders) message = message.replaceAll("\\{" + placeholder.getFirst()+ "}", Matcher.quoteReplacement(placeholder.getSecond()));
        return message;
    }

    /**
     * Colors the resolved text first and substitutes afterwards, so placeholder values are
     * inserted after ColorUtils.color has run and are never passed through it.
     */
    public static String placeholderAndColor(@Nonnull Message<String> message, Player player, Pair<String, String>... placeholders){
        String displayMessage = ColorUtils.color(message.getValue(player));
        return placeholder(displayMessage, placeholders);
    }

    /**
     * Same color-then-substitute order as the Message overload, but for a raw string instead of a
     * registered message.
     */
    public static String placeholderAndColor(@Nonnull String message, Pair<String, String>... placeholders){
        String displayMessage = ColorUtils.color(message);
        return placeholder(displayMessage, placeholders);
    }


    /**
     * T is String for single-line chat text and List<String> for multi-line text such as sign and
     * NPC lines. Instances come only from the private constructors, so the registered messages are
     * exactly the static constants below.
     */
    public static class Message<T>{

        /**
         * Keyed by message code and filled as a side effect of each constant's constructor. It
         * must stay declared above the constants: static initializers run in text order, so moving
         * it below would leave it null when the constants call MESSAGES.put.
         */
        private static HashMap<String, Message> MESSAGES = new HashMap<>();
        /**
         * Returns null for an unknown code. The raw Message type drops T, so callers should check
         * getType before casting the value.
         */
        public static Message getMessage(String code){
            return MESSAGES.get(code);
        }

        /**
         * Returns the map's live entry set rather than a copy, so removing through it also removes
         * messages from getMessage lookups.
         */
        public static Set<Map.Entry<String, Message>> getEntrySet(){
            return MESSAGES.entrySet();
        }

        /**
         * Builds a fresh map from each registered code to its default String or List<String>. It
         * reads only the defaults and never touches the handler, so it works before onEnable.
         */
        public static HashMap<String, Object> getDefaults(){
            HashMap<String, Object> defaults = new HashMap<>();
            getEntrySet().stream().forEach(x -> defaults.put(x.getKey(), x.getValue().getDefault()));
            return defaults;
        }

        /**
         * Built without a chat type, so getChatMessageType returns null for it and sendMessage
         * falls back to CHAT. Other defaults embed it as {prefix}; sendMessage itself replaces
         * only the pairs it is given.
         */
        public static final Message<String> PREFIX = new Message<String>("PREFIX", String.class,"&b&lRandomTP &8|");

        /**
         * Constants that pass a ChatMessageType choose where sendMessage shows them: CHAT goes to
         * chat and ACTION_BAR goes to the action bar. On 1.18.2+ an inline comment in the messages
         * file can override this per entry.
         */
        public static final Message<String> NO_PERMISSIONS = new Message<String>("NO_PERMISSIONS", String.class, ChatMessageType.CHAT,"{prefix} &cYou don't have permissions to do this.");

        /**
         * GUI texts are created without a chat type, so no inline comment can change where they
         * would be shown.
         */
        public static final Message<String> GUI_CONFIRMATION_TITLE = new Message<String>("GUI.CONFIRMATION.TITLE", String.class,"Confirm action");
        public static final Message<String> GUI_CONFIRMATION_CONFIRM = new Message<String>("GUI.CONFIRMATION.CONFIRM", String.class,"Confirm");
        public static final Message<String> GUI_CONFIRMATION_DECLINE = new Message<String>("GUI.CONFIRMATION.DECLINE", String.class,"Decline");
        public static final Message<String> GUI_CONFIRMATION_QUESTION_REMOVE_NPC = new Message<String>("GUI.CONFIRMATION.QUESTION.REMOVE_NPC", String.class,"Remove NPC {id} with destination to {world}");
        public static final Message<String> GUI_CONFIRMATION_QUESTION_REMOVE_SIGN = new Message<String>("GUI.CONFIRMATION.QUESTION.REMOVE_SIGN", String.class,"Remove Sign with destination to {world}");
        public static final Message<String> GUI_CONFIRMATION_QUESTION_PAY_RTP = new Message<String>("GUI.CONFIRMATION.QUESTION.PAY_RTP", String.class,"Pay the cost to search for a random location at {world}");
        public static final Message<String> GUI_CONFIRMATION_COST_TITLE = new Message<String>("GUI.CONFIRMATION.COST.TITLE", String.class,"Teleport cost");
        public static final Message<String> GUI_CONFIRMATION_COST_PRICE = new Message<String>("GUI.CONFIRMATION.COST.PRICE", String.class,"&7Price: &6{price} $");
        public static final Message<String> GUI_CONFIRMATION_COST_XP = new Message<String>("GUI.CONFIRMATION.COST.XP", String.class,"&7XP: &d{levels} level(s)");

        public static final Message<String> SIGN_CREATE_NO_PERMISSIONS = new Message<String>("SIGN.CREATE.NO_PERMISSIONS", String.class, ChatMessageType.CHAT, "{prefix} &cYou do not have permission to create RandomTP signs.");
        public static final Message<String> SIGN_CREATE_SUCCESS = new Message<String>("SIGN.CREATE.SUCCESS", String.class, ChatMessageType.CHAT, "{prefix} &aYou have created a sign for world {world}.");
        public static final Message<String> SIGN_REMOVE_SHIFT = new Message<String>("SIGN.REMOVE.SHIFT", String.class, ChatMessageType.ACTION_BAR, "&7To remove a sign press &cshift + left click");
        public static final Message<String> SIGN_REMOVE_SUCCESS = new Message<String>("SIGN.REMOVE.SUCCESS", String.class, ChatMessageType.CHAT, "{prefix} &7Sign &cremoved &7successfully");
        /**
         * List messages carry one default string per line. The empty third entry keeps a blank
         * line. sendMessage rejects these through its String type check.
         */
        public static final Message<List<String>> SIGN_TEXT_IDLE = new Message<List<String>>("SIGN.TEXT.IDLE", List.class, Arrays.asList("&b&lRandomTP", "&a{world}", "", "&eClick to teleport"));
        public static final Message<List<String>> SIGN_TEXT_SEARCHING = new Message<List<String>>("SIGN.TEXT.SEARCHING", List.class, Arrays.asList("&b&lRandomTP", "&a{world}", "", "&cPunch to cancel"));

        public static final Message<String> COMMAND_DISABLED = new Message<String>("COMMAND.DISABLED", String.class, ChatMessageType.ACTION_BAR, "&cRandomTP command is disabled.");
        public static final Message<String> COMMAND_ERROR_MUST_BE_PLAYER = new Message<String>("COMMAND.ERROR.MUST_BE_PLAYER", String.class, ChatMessageType.CHAT, "{prefix} &cYou must be a player to do this.");
        public static final Message<String> COMMAND_ERROR_PLAYER_NOT_FOUND = new Message<String>("COMMAND.ERROR.PLAYER_NOT_FOUND", String.class, ChatMessageType.CHAT, "{prefix} &cPlayer not found.");
        public static final Message<String> COMMAND_ERROR_USAGE = new Message<String>("COMMAND.ERROR.USAGE", String.class, ChatMessageType.CHAT, "{prefix} &7Usage: &e/{usage}");
        /**
         * Unlike its neighbours, this error has no chat type, so it is always sent as CHAT and the
         * inline override never applies. Its default spans two lines through "\n".
         */
        public static final Message<String> COMMAND_ERROR_NO_DEPENDENCY = new Message<String>("COMMAND.ERROR.NO_DEPENDENCY", String.class, "{prefix} &7You must use &e{dependency} &7dependency to use this. Download it at:\n&e{link}");
        public static final Message<String> COMMAND_ERROR_WORLD_NOT_RECOGNIZED = new Message<String>("COMMAND.ERROR.WORLD_NOT_RECOGNIZED", String.class, ChatMessageType.CHAT, "{prefix} &cWorld '{world}' is not recognized.");
        public static final Message<String> COMMAND_ERROR_COLOR_NOT_RECOGNIZED = new Message<String>("COMMAND.ERROR.COLOR_NOT_RECOGNIZED", String.class, ChatMessageType.CHAT, "{prefix} &cColor '{color}' is not recognized.");

        public static final Message<String> WORLD_DISABLED_COMMAND = new Message<String>("WORLD.DISABLED_COMMAND", String.class, ChatMessageType.ACTION_BAR, "&cRandomTP is disabled in this world.");
        public static final Message<String> WORLD_NO_EXIST = new Message<String>("WORLD.NO_EXIST", String.class, ChatMessageType.ACTION_BAR, "&cThis world doesn't exist.");
        public static final Message<String> WORLD_NO_CONFIG = new Message<String>("WORLD.NO_CONFIG", String.class, ChatMessageType.CHAT, "{prefix} &cThis world doesn't exist on RandomTP configuration file.");
        public static final Message<String> WORLD_REQUIREMENT_NETHER_GONE = new Message<String>("WORLD.REQUIREMENT.NETHER.GONE", String.class, ChatMessageType.ACTION_BAR, "&cYou must discover the Nether before doing a RandomTP");
        public static final Message<String> WORLD_REQUIREMENT_END_GONE = new Message<String>("WORLD.REQUIREMENT.END.GONE", String.class, ChatMessageType.ACTION_BAR, "&cYou must discover The End before doing a RandomTP");
        public static final Message<String> WORLD_REQUIREMENT_END_DRAGON = new Message<String>("WORLD.REQUIREMENT.END.DRAGON", String.class, ChatMessageType.ACTION_BAR, "&cYou must kill the dragon before doing a RandomTP");
        public static final Message<String> WORLD_REQUIREMENT_LEVEL = new Message<String>("WORLD.REQUIREMENT.LEVEL", String.class, ChatMessageType.ACTION_BAR, "&cYou must have {level} experience levels to do a RandomTP.");
        public static final Message<String> WORLD_REQUIREMENT_LEVEL_SUCCESS = new Message<String>("WORLD.REQUIREMENT.LEVEL_SUCCESS", String.class, ChatMessageType.CHAT, "{prefix} &cYou have paid {level} experience levels.");

        public static final Message<String> TELEPORT_FOUND = new Message<String>("TELEPORT.FOUND", String.class, ChatMessageType.ACTION_BAR, "&aRandomTP location was found, starting teleport...");
        public static final Message<String> TELEPORT_NOT_FOUND = new Message<String>("TELEPORT.NOT_FOUND", String.class, ChatMessageType.ACTION_BAR, "&cIt has not been possible to find a random location.");
        public static final Message<String> TELEPORT_ALREADY = new Message<String>("TELEPORT.ALREADY", String.class, ChatMessageType.ACTION_BAR, "&cAlready searching for random location");
        public static final Message<String> TELEPORT_WAITING = new Message<String>("TELEPORT.WAITING", String.class, ChatMessageType.ACTION_BAR, "&6Waiting for more players...");
        public static final Message<String> TELEPORT_STARTED = new Message<String>("TELEPORT.STARTED", String.class, ChatMessageType.ACTION_BAR, "&aStarted searching random location.");
        public static final Message<String> TELEPORT_SEARCHING = new Message<String>("TELEPORT.SEARCHING", String.class, ChatMessageType.ACTION_BAR, "&eSearching for a random location...");
        public static final Message<String> TELEPORT_COMPLETE = new Message<String>("TELEPORT.COMPLETE", String.class, ChatMessageType.ACTION_BAR, "&bYou've been teleported to random location");
        public static final Message<String> TELEPORT_CANCELLED = new Message<String>("TELEPORT.CANCELLED", String.class, ChatMessageType.ACTION_BAR, "&cRandomTP search has been cancelled");
        public static final Message<String> TELEPORT_SAME_FLOOR_NPC_GROUP = new Message<String>("TELEPORT.SAME_FLOOR.NPC_GROUP", String.class, ChatMessageType.ACTION_BAR, "&cYou must step the same floor as NPC to join Group Teleport.");
        public static final Message<String> TELEPORT_WANT_CANCEL_COMMAND = new Message<String>("TELEPORT.WANT_CANCEL.COMMAND", String.class, ChatMessageType.ACTION_BAR, "&cIf you want to cancel RandomTP use {command}");
        public static final Message<String> TELEPORT_WANT_CANCEL_SIGN = new Message<String>("TELEPORT.WANT_CANCEL.SIGN", String.class, ChatMessageType.ACTION_BAR, "&cIf you want to cancel RandomTP do Left Click on the Sign.");
        public static final Message<String> TELEPORT_WANT_CANCEL_NPC_PERSONAL = new Message<String>("TELEPORT.WANT_CANCEL.NPC_PERSONAL", String.class, ChatMessageType.ACTION_BAR, "&cIf you want to cancel RandomTP do Left Click on NPC");
        public static final Message<String> TELEPORT_WANT_CANCEL_NPC_GROUP = new Message<String>("TELEPORT.WANT_CANCEL.NPC_GROUP", String.class, ChatMessageType.ACTION_BAR, "&cIf you want to cancel RandomTP walk away from the NPC");

        public static final Message<String> COOLDOWN_ALREADY = new Message<String>("COOLDOWN.ALREADY", String.class, ChatMessageType.ACTION_BAR, "&cYou have to wait {cooldown} seconds before another random teleport.");
        public static final Message<String> COOLDOWN_FINISH = new Message<String>("COOLDOWN.FINISH", String.class, ChatMessageType.ACTION_BAR, "&aThe cooldown has finished, now you can teleport.");

        public static final Message<String> VAULT_NO_BALANCE = new Message<String>("INTEGRATIONS.VAULT.NO_BALANCE", String.class, ChatMessageType.CHAT, "{prefix} &cYou don't have enough money, the price is {price} $ and you have {balance} $");
        public static final Message<String> VAULT_SUCCESS = new Message<String>("INTEGRATIONS.VAULT.SUCCESS", String.class, ChatMessageType.CHAT, "{prefix} &aYou successfully paid {price} $ for RandomTP");
        public static final Message<String> VAULT_ERROR = new Message<String>("INTEGRATIONS.VAULT.ERROR", String.class, ChatMessageType.CHAT, "{prefix} &cError on payment: {error}");

        /**
         * Each NPC text list holds three lines. {players} and {world} are left for callers to fill
         * with placeholder.
         */
        public static final Message<List<String>> PLAYERNPC_TEXT_PERSONAL_IDLE = new Message<List<String>>("INTEGRATIONS.PLAYERNPC.TEXT.PERSONAL.IDLE", List.class, Arrays.asList("&bRandom Teleport", "&a{world}", "&e&lRIGHT CLICK"));
        public static final Message<List<String>> PLAYERNPC_TEXT_PERSONAL_SEARCHING = new Message<List<String>>("INTEGRATIONS.PLAYERNPC.TEXT.PERSONAL.SEARCHING", List.class, Arrays.asList("&bRandom Teleport", "&aSearching location...", "&c&lPUNCH TO CANCEL"));
        public static final Message<List<String>> PLAYERNPC_TEXT_GROUP_IDLE = new Message<List<String>>("INTEGRATIONS.PLAYERNPC.TEXT.GROUP.IDLE", List.class, Arrays.asList("&bRandom Group Teleport", "&a{world}", "&e&lRIGHT CLICK"));
        public static final Message<List<String>> PLAYERNPC_TEXT_GROUP_WAITING = new Message<List<String>>("INTEGRATIONS.PLAYERNPC.TEXT.GROUP.WAITING", List.class, Arrays.asList("&bRandom Group Teleport", "&6Waiting for {players} more player(s)...", "&c&lWALK AWAY TO CANCEL"));
        public static final Message<List<String>> PLAYERNPC_TEXT_GROUP_SEARCHING = new Message<List<String>>("INTEGRATIONS.PLAYERNPC.TEXT.GROUP.SEARCHING", List.class, Arrays.asList("&bRandom Group Teleport", "&aSearching location for {players} player(s)...", "&c&lWALK AWAY TO CANCEL"));

        public static final Message<String> PLAYERNPC_COMMAND_INCORRECT = new Message<String>("INTEGRATIONS.PLAYERNPC.COMMAND.INCORRECT", String.class, ChatMessageType.CHAT, "{prefix} &cIncorrect command. &7Use '{command}' to see the command list.");
        public static final Message<String> PLAYERNPC_COMMAND_TITLE = new Message<String>("INTEGRATIONS.PLAYERNPC.COMMAND.TITLE", String.class, "{prefix} &7RandomTP NPC commands:");
        public static final Message<String> PLAYERNPC_COMMAND_ID_NOT_SPECIFIED = new Message<String>("INTEGRATIONS.PLAYERNPC.COMMAND.ID.NOT_SPECIFIED", String.class, ChatMessageType.CHAT, "{prefix} &cYou need to specify (id) of the NPC");
        public static final Message<String> PLAYERNPC_COMMAND_ID_NOT_VALID = new Message<String>("INTEGRATIONS.PLAYERNPC.COMMAND.ID.NOT_VALID", String.class, ChatMessageType.CHAT, "{prefix} &cSpecified id '{id}' is not valid.");
        public static final Message<String> PLAYERNPC_COMMAND_ID_NOT_FOUND = new Message<String>("INTEGRATIONS.PLAYERNPC.COMMAND.ID.NOT_FOUND", String.class, ChatMessageType.CHAT, "{prefix} &cNo NPC with id {id} was found.");
        public static final Message<String> PLAYERNPC_COMMAND_CREATE_SUCCESS = new Message<String>("INTEGRATIONS.PLAYERNPC.COMMAND.CREATE.SUCCESS", String.class, ChatMessageType.CHAT, "{prefix} &7NPC &acreated &7successfully");
        public static final Message<String> PLAYERNPC_COMMAND_REMOVE_SHIFT = new Message<String>("INTEGRATIONS.PLAYERNPC.COMMAND.REMOVE.SHIFT", String.class, ChatMessageType.ACTION_BAR, "&7Use &cshift+punch &7to remove this NPC");
        public static final Message<String> PLAYERNPC_COMMAND_REMOVE_SUCCESS = new Message<String>("INTEGRATIONS.PLAYERNPC.COMMAND.REMOVE.SUCCESS", String.class, ChatMessageType.CHAT, "{prefix} &7NPC &cremoved &7successfully");
        public static final Message<String> PLAYERNPC_COMMAND_SETDESTINATION_SUCCESS = new Message<String>("INTEGRATIONS.PLAYERNPC.COMMAND.SETDESTINATION.SUCCESS", String.class, ChatMessageType.CHAT, "{prefix} &7Destination for NPC &e{id} &7has been set as {destination}");
        public static final Message<String> PLAYERNPC_COMMAND_SETPERMISSION_SUCCESS = new Message<String>("INTEGRATIONS.PLAYERNPC.COMMAND.SETPERMISSION.SUCCESS", String.class, ChatMessageType.CHAT, "{prefix} &7Permission for NPC &e{id} &7has been set as {permission}");
        public static final Message<String> PLAYERNPC_COMMAND_SETGLOWINGCOLOR_SUCCESS = new Message<String>("INTEGRATIONS.PLAYERNPC.COMMAND.SETGLOWINGCOLOR.SUCCESS", String.class, ChatMessageType.CHAT, "{prefix} &7Glowing color for NPC &e{id} &7has been set as {color}");
        public static final Message<String> PLAYERNPC_COMMAND_SETFOLLOWGAZE_SUCCESS = new Message<String>("INTEGRATIONS.PLAYERNPC.COMMAND.SETFOLLOWGAZE.SUCCESS", String.class, ChatMessageType.CHAT, "{prefix} &7Follow gaze for NPC &e{id} &7has been set as {boolean}");
        public static final Message<String> PLAYERNPC_COMMAND_SETSKIN_SUCCESS = new Message<String>("INTEGRATIONS.PLAYERNPC.COMMAND.SETSKIN.SUCCESS", String.class, ChatMessageType.CHAT, "{prefix} &7Skin for NPC &e{id} &7has been set as &a{skin} &7of type &b{type}");
        public static final Message<String> PLAYERNPC_COMMAND_SETSKIN_TYPE = new Message<String>("INTEGRATIONS.PLAYERNPC.COMMAND.SETSKIN.TYPE", String.class, ChatMessageType.CHAT, "{prefix} &cUnrecognized skin type. Use Minecraft or Mineskin.");
        public static final Message<String> PLAYERNPC_COMMAND_SETSKIN_NOT_FOUND = new Message<String>("INTEGRATIONS.PLAYERNPC.COMMAND.SETSKIN.NOT_FOUND", String.class, ChatMessageType.CHAT, "{prefix} &cNo skin with that name was found.");

        /**
         * The two GENERATION messages are chat lines with {prefix}. The PROGRESS messages have
         * neither a chat type nor {prefix}.
         */
        public static final Message<String> CHUNKY_GENERATION_RESUME = new Message<String>("INTEGRATIONS.CHUNKY.GENERATION.RESUME", String.class, ChatMessageType.CHAT, "{prefix} &aGenerating terrain for {world}&a...");
        public static final Message<String> CHUNKY_GENERATION_PAUSE = new Message<String>("INTEGRATIONS.CHUNKY.GENERATION.PAUSE", String.class, ChatMessageType.CHAT, "{prefix} &cPaused terrain generation for {world}&c...");
        public static final Message<String> CHUNKY_PROGRESS_LOADING = new Message<String>("INTEGRATIONS.CHUNKY.PROGRESS.LOADING", String.class, "&fLoading Chunky for {world}&f...");
        public static final Message<String> CHUNKY_PROGRESS_CANCELLED = new Message<String>("INTEGRATIONS.CHUNKY.PROGRESS.CANCELLED", String.class, "&cGeneration cancelled for {world}");
        public static final Message<String> CHUNKY_PROGRESS_COMPLETE = new Message<String>("INTEGRATIONS.CHUNKY.PROGRESS.COMPLETE", String.class, "&aGeneration completed for {world}");
        /**
         * {progress} is followed by a literal percent sign, so a value of "42.5" yields "(42.5%)"
         * after substitution.
         */
        public static final Message<String> CHUNKY_PROGRESS_PROCESS = new Message<String>("INTEGRATIONS.CHUNKY.PROGRESS.PROCESS", String.class, "&eGeneration progress of {world} &e(&f{progress}%&e)");

        /**
         * Null when the constant was built without a type; getChatMessageType then returns null
         * and sendMessage uses CHAT.
         */
        private ChatMessageType chatMessageType;
        /**
         * Raw class token, String.class or List.class for the shown constants. getValue branches
         * on it to pick the handler lookup.
         */
        private Class type;
        /**
         * Stored upper-cased. It is the key used both to ask the handler for text and to read the
         * entry's inline comments.
         */
        private String code;
        /**
         * Built-in value returned by getDefault and collected by getDefaults. getValue falls back
         * to it only for types other than String and List.
         */
        private T def;

        /**
         * The null checks on code, def and type throw IllegalArgumentException before anything is
         * stored, so a rejected constant is never registered. chatMessageType alone may be null.
         */
        private Message(@Nonnull String code, @Nonnull Class type, @Nullable ChatMessageType chatMessageType, @Nonnull T def){
            Validate.notNull(code);
            Validate.notNull(def);
            Validate.notNull(type);
            this.chatMessageType = chatMessageType;
            this.code = code.toUpperCase();
            this.type = type;
            this.def = def;
            // Registers under the code as passed. A second constant with the same code would
            // replace the first in the map, while both objects stay usable directly.
            MESSAGES.put(code, this);
        }

        /**
         * Shorthand for messages with no chat type; it passes null through to the full
         * constructor.
         */
        private Message(@Nonnull String code, @Nonnull Class type, @Nonnull T def){
            this(code, type, null, def);
        }

        public @Nonnull String getCode() { return code; }

        /**
         * Only a constant that already has a type can be overridden, and only on servers at 1.18.2
         * or newer, where inline comments are read. Example: if the entry for TELEPORT.FOUND
         * carries the inline comment "CHAT", it is sent to chat instead of the action bar.
         */
        public @Nullable ChatMessageType getChatMessageType() {
            // On 1.18.2+ the inline comment of the message entry may override the chat message type
            if(chatMessageType != null && ServerVersion.getServerVersion().isNewerThanOrEqual(ServerVersion.VERSION_1_18_2)){
                // Reads the comments attached to this entry's key line in the messages file
                // configuration.
                List<String> comments = ConfigManager.MESSAGES.getFileConfiguration().getInlineComments(code);
                if(comments != null) {
                    // Only the first comment counts, and it must match an enum constant name
                    // exactly, since valueOf is case-sensitive. An empty list or unknown name
                    // throws inside the try, the exception is swallowed, and the built-in type is
                    // returned.
                    try {
                        return ChatMessageType.valueOf(comments.get(0));
                    } catch (Exception e) { }
                }
            }
            return chatMessageType;
        }

        /**
         * Same as getValue(null): resolves without a player.
         */
        @ColorUtils.Colored(colored = true)
        public @Nonnull T getValue(){return getValue(null);}

        /**
         * Unchecked: returns the raw class stored at construction, so List messages report
         * List.class rather than a parameterized type.
         */
        public @Nonnull Class<T> getType(){return type;}

        /**
         * Needs onEnable to have run, because String and List messages go through the static
         * handler. The casts are unchecked and rely on the handler returning the matching kind.
         */
        @ColorUtils.Colored(colored = true)
        public @Nonnull T getValue(@Nullable Player player){
            if(type.equals(String.class)) return (T) handler.getMessageString(player, code);
            else if(type.equals(List.class)) return (T) handler.getMessageList(player, code);
            // Reached only for types other than String and List, which return the default without
            // consulting the handler.
            return def;
        }

        /**
         * Returns the built-in default unresolved and uncolored, the same object on every call.
         */
        @ColorUtils.Colored(colored = false)
        public @Nonnull T getDefault(){return def;}

        /**
         * Sends this message to a player or to any other command sender. It rejects List messages
         * first, before any text is resolved.
         */
        public void sendMessage(@Nonnull CommandSender sender, @Nullable Pair<String, String>... placeholders){
            // Throws IllegalArgumentException for List messages, since only single-line text can
            // become one TextComponent.
            Validate.isTrue(getType().equals(String.class));
            Validate.notNull(sender);
            // Players get text resolved for them; any other sender gets text resolved with a null
            // player.
            String displayMessage = (String) getValue((sender instanceof Player) ? (Player) sender : null);
            // Placeholders are filled after resolution. No ColorUtils.color call happens here.
            displayMessage = placeholder(displayMessage, placeholders);
            TextComponent textComponent = new TextComponent(displayMessage);

            if(sender instanceof Player player){
                ChatMessageType chatMessageType = getChatMessageType();
                // Constants built without a type, and those whose override failed but had no type,
                // default to CHAT.
                if(chatMessageType == null) chatMessageType = ChatMessageType.CHAT;
                // The debug hover is added only when all three hold: the player is an operator,
                // the message goes to chat, and the DEBUG config value is true.
                if(player.isOp() && chatMessageType.equals(ChatMessageType.CHAT) && ConfigValue.DEBUG.get()){
                    String hover = "§b§lRandomTP Message\n§7Displaying message: §b" + getCode();
                    // Lists each pair under the code. For ("world","world_nether") the hover gains
                    // a line showing {world} mapped to world_nether.
                    if(placeholders != null) for (Pair<String, String> placeholder : placeholders) hover = hover + "\n§7Placeholder §a{" + placeholder.getFirst() + "} §7-> §e" + placeholder.getSecond();
                    textComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(hover)}));
                }
                // Players receive the component with the resolved type. Other senders use the
                // overload without a type, so neither the chat type nor the debug hover applies to
                // them.
                player.spigot().sendMessage(chatMessageType, textComponent);
            }
            else sender.spigot().sendMessage(textComponent);
        }

    }


}
