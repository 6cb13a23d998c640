/*
 * Rewrites an older layout of the main configuration file into the current one. It loads that file
 * straight from disk and moves renamed keys to their new paths, including per-world and NPC
 * entries. It also pulls old message texts out into the messages file and shifts the dependencies
 * block under integrations. Value describes one renamed key (old paths, a new path, a required
 * class), LegacyMessage registers old message paths, and checkLegacy applies both in a fixed
 * order. A text snapshot taken on load lets it write the file back only when something changed.
 */
package dev.dordera.randomtp.config;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.messages.MessagesManager;
import dev.dordera.randomtp.teleportation.WorldOptions;
import dev.dordera.randomtp.teleportation.handlers.npc.RandomTPNPC;
import dev.dordera.randomtp.utils.Array;
import dev.dordera.randomtp.utils.LocationUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class LegacyConfig {

    /**
     * One renamed key. Old paths are tried in array order, and only values that are instances of
     * type count, so a wrong-typed value is treated as absent and left where it is.
     */
    public static class Value<T>{

        public static final Value<Boolean> AUTO_UPDATE = new Value("autoUpdate", ConfigValue.AUTO_UPDATE, Boolean.class);
        public static final Value<Integer> TELEPORT_TIMER_COOLDOWN = new Value("cooldown-sec", ConfigValue.TELEPORT_TIMER_COOLDOWN, Integer.class);
        public static final Value<Integer> TELEPORT_TIMER_MAX_SEARCH = new Value("max-search-sec", ConfigValue.TELEPORT_TIMER_MAX_SEARCH, Integer.class);
        public static final Value<Integer> TELEPORT_TIMER_INVINCIBLE = new Value("invincible-seconds", ConfigValue.TELEPORT_TIMER_INVINCIBLE, Integer.class);
        public static final Value<String> COMMAND_LABEL = new Value("command", ConfigValue.COMMAND_LABEL, String.class);
        public static final Value<Boolean> COMMAND_TO_OTHER_WORLDS = new Value("command-all-worlds", ConfigValue.COMMAND_TO_OTHER_WORLDS, Boolean.class);

        public static final Value<Boolean> WORLD_COMMAND_ENABLED = new Value("disable-command", WorldOptions.Value.COMMAND_ENABLED, Boolean.class);
        public static final Value<String> WORLD_COMMAND_DESTINATION = new Value("world-command", WorldOptions.Value.COMMAND_DESTINATION, String.class);
        public static final Value<Integer> WORLD_COORDINATES_MAX_X = new Value(Array.of("max-x", "max.x"), WorldOptions.Value.COORDINATES_MAX_X, Integer.class);
        public static final Value<Integer> WORLD_COORDINATES_MAX_Z = new Value(Array.of("max-z", "max.z"), WorldOptions.Value.COORDINATES_MAX_Z, Integer.class);
        public static final Value<Integer> WORLD_COORDINATES_MIN_X = new Value(Array.of("min-x", "min.x"), WorldOptions.Value.COORDINATES_MIN_X, Integer.class);
        public static final Value<Integer> WORLD_COORDINATES_MIN_Z = new Value(Array.of("min-z", "min.z"), WorldOptions.Value.COORDINATES_MIN_Z, Integer.class);
        public static final Value<Double> WORLD_REQUIREMENTS_MONEY_AMOUNT = new Value("price", WorldOptions.Value.REQUIREMENTS_MONEY_AMOUNT, Double.class);
        public static final Value<Boolean> WORLD_PREVENT_PROTECTED_REGIONS = new Value("prevent-regions", WorldOptions.Value.PREVENT_PROTECTED_REGIONS, Boolean.class);
        public static final Value<List<String>> WORLD_PREVENT_BLOCKS = new Value("avoid-blocks", WorldOptions.Value.PREVENT_BLOCKS, List.class);

        public static final Value<String> NPC_DESTINATION = new Value("world", RandomTPNPC.Value.DESTINATION, String.class);
        public static final Value<String> NPC_GLOWING_COLOR = new Value("glowing-color.searching", RandomTPNPC.Value.GLOWING_COLOR, String.class);

        private String[] oldPath;
        private String newPath;
        private Class type;

        private Value(String[] oldPath, String newPath, Class type) {
            this.oldPath = oldPath;
            this.newPath = newPath;
            this.type = type;
        }

        private Value(String oldPath, String newPath, Class type) {
            this(new String[]{oldPath}, newPath, type);
        }

        private Value(String[] oldPath, PathValue value, Class type) {
            this(oldPath, value.getPath(), type);
        }

        private Value(String oldPath, PathValue value, Class type) {
            this(oldPath, value.getPath(), type);
        }

        /**
         * Returns the first old path's value of the right class without changing the section, or
         * null when none qualifies.
         */
        public T get(ConfigurationSection section){
            for(String oldPath : this.oldPath){
                T value = this.get(section, oldPath);
                if(value != null) return value;
            }
            return null;
        }

        private T get(ConfigurationSection section, String oldPath){
            if(!section.contains(oldPath)) return null;
            Object object = section.get(oldPath);
            if(!type.isInstance(object)) return null;
            return (T) object;
        }

        /**
         * Deletes every old path holding the right type and writes to newPath only if it is absent
         * or holds another class, so an existing current value wins. Example, for a newPath
         * distinct from both old paths: "max-x": 5, "max.x": 7 and nothing at newPath give newPath
         * = 5, and both old keys are removed.
         */
        public void check(ConfigurationSection section){
            for(String oldPath : this.oldPath){
                T value = this.getAndDelete(section, oldPath);
                if(value != null){
                    if(!section.contains(this.newPath) || !type.isInstance(section.get(this.newPath))){
                        section.set(this.newPath, value);
                    }
                }
            }
        }

        /**
         * Removes the old key only when its value matches type; otherwise the key stays and null
         * is returned.
         */
        private T getAndDelete(ConfigurationSection section, String oldPath){
            if(!section.contains(oldPath)) return null;
            Object object = section.get(oldPath);
            if(!type.isInstance(object)) return null;
            section.set(oldPath, null);
            return (T) object;
        }

        /**
         * Like get(section), but deletes the first matching old path it returns; later old paths
         * are left in place.
         */
        public T getAndDelete(ConfigurationSection section){
            for(String oldPath : this.oldPath){
                T value = this.getAndDelete(section, oldPath);
                if(value != null) return value;
            }
            return null;
        }

        /**
         * True exactly when get(section) would return non-null, which lets callers unbox
         * getAndDelete's result after this check.
         */
        public boolean contains(ConfigurationSection section){
            for(String oldPath : this.oldPath){
                if(section.contains(oldPath)){
                    if(this.type.isInstance(section.get(oldPath))) return true;
                }
            }
            return false;
        }

        public String[] getOldPaths() {
            return oldPath;
        }

        public String getNewPath() {
            return newPath;
        }

        public Class getType() {
            return type;
        }
    }

    /**
     * Maps an old in-config message path to its current message entry; each instance adds itself
     * to MESSAGES, which checkLegacy walks.
     */
    public static class LegacyMessage {

        /**
         * Declared before the constants below because static fields initialise in textual order;
         * placed after them, the first constructor's add would hit a null list.
         */
        private static final List<LegacyMessage> MESSAGES = new ArrayList<LegacyMessage>();

        public static final LegacyMessage MESSAGES_PERMISSIONS = new LegacyMessage("messages.permissions", MessagesManager.Message.NO_PERMISSIONS);
        public static final LegacyMessage MESSAGES_PREFIX = new LegacyMessage("messages.prefix", MessagesManager.Message.PREFIX);
        public static final LegacyMessage MESSAGES_SIGN_PERMISSIONS = new LegacyMessage("messages.sign.permissions", MessagesManager.Message.SIGN_CREATE_NO_PERMISSIONS);
        public static final LegacyMessage MESSAGES_SIGN_CREATE = new LegacyMessage("messages.sign.create", MessagesManager.Message.SIGN_CREATE_SUCCESS);
        public static final LegacyMessage MESSAGES_SIGN_SHIFT = new LegacyMessage("messages.sign.shift", MessagesManager.Message.SIGN_REMOVE_SHIFT);
        public static final LegacyMessage MESSAGES_WORLD_DISABLED_COMMAND = new LegacyMessage("messages.world.disabled-command", MessagesManager.Message.WORLD_DISABLED_COMMAND);
        public static final LegacyMessage MESSAGES_WORLD_NO_EXIST = new LegacyMessage("messages.world.no-exist", MessagesManager.Message.WORLD_NO_EXIST);
        public static final LegacyMessage MESSAGES_TELEPORT_FOUND = new LegacyMessage("messages.teleport.found", MessagesManager.Message.TELEPORT_FOUND);
        public static final LegacyMessage MESSAGES_TELEPORT_WANT_CANCEL = new LegacyMessage("messages.teleport.want-cancel", MessagesManager.Message.TELEPORT_WANT_CANCEL_COMMAND);
        public static final LegacyMessage MESSAGES_TELEPORT_WANT_CANCEL_NPC = new LegacyMessage("messages.teleport.want-cancel-npc", MessagesManager.Message.TELEPORT_WANT_CANCEL_NPC_PERSONAL);
        public static final LegacyMessage MESSAGES_TELEPORT_ALREADY = new LegacyMessage("messages.teleport.already", MessagesManager.Message.TELEPORT_ALREADY);
        public static final LegacyMessage MESSAGES_TELEPORT_STARTED = new LegacyMessage("messages.teleport.started", MessagesManager.Message.TELEPORT_STARTED);
        public static final LegacyMessage MESSAGES_TELEPORT_SEARCHING = new LegacyMessage("messages.teleport.searching", MessagesManager.Message.TELEPORT_SEARCHING);
        public static final LegacyMessage MESSAGES_TELEPORT_COMPLETE = new LegacyMessage("messages.teleport.complete", MessagesManager.Message.TELEPORT_COMPLETE);
        public static final LegacyMessage MESSAGES_TELEPORT_CANCELED = new LegacyMessage("messages.teleport.canceled", MessagesManager.Message.TELEPORT_CANCELLED);
        public static final LegacyMessage MESSAGES_COOLDOWN_ALREADY = new LegacyMessage("messages.cooldown.already", MessagesManager.Message.COOLDOWN_ALREADY);
        public static final LegacyMessage MESSAGES_COOLDOWN_FINISH = new LegacyMessage("messages.cooldown.finish", MessagesManager.Message.COOLDOWN_FINISH);
        public static final LegacyMessage DEPENDENCIES_VAULT_MESSAGES_NO_BALANCE = new LegacyMessage("dependencies.vault.messages.no-balance", MessagesManager.Message.VAULT_NO_BALANCE);
        public static final LegacyMessage DEPENDENCIES_VAULT_MESSAGES_SUCCESSFULLY = new LegacyMessage("dependencies.vault.messages.successfully", MessagesManager.Message.VAULT_SUCCESS);
        public static final LegacyMessage DEPENDENCIES_VAULT_MESSAGES_ERROR = new LegacyMessage("dependencies.vault.messages.error", MessagesManager.Message.VAULT_ERROR);
        public static final LegacyMessage DEPENDENCIES_PLAYERNPC_TEXT_SEARCH = new LegacyMessage("dependencies.playernpc.text.search", MessagesManager.Message.PLAYERNPC_TEXT_PERSONAL_IDLE);
        public static final LegacyMessage DEPENDENCIES_PLAYERNPC_TEXT_SEARCHING = new LegacyMessage("dependencies.playernpc.text.searching", MessagesManager.Message.PLAYERNPC_TEXT_PERSONAL_SEARCHING);


        private String oldPath;
        private MessagesManager.Message message;

        private LegacyMessage(String oldPath, MessagesManager.Message message) {
            this.oldPath = oldPath;
            this.message = message;
            MESSAGES.add(this);
        }

        public String getOldPath() {
            return oldPath;
        }

        public MessagesManager.Message getMessage() {
            return message;
        }
    }

    /**
     * A missing file returns at once, with nothing created or migrated.
     */
    public static void checkLegacy(){
        File file = ConfigManager.CONFIG.getFile();
        if(!file.exists()) return;
        FileConfiguration configuration = YamlConfiguration.loadConfiguration(file);
        // Taken before any edit, so the final comparison sees every change made by the steps
        // below.
        String initial = configuration.saveToString();

        Value.AUTO_UPDATE.check(configuration);
        Value.TELEPORT_TIMER_COOLDOWN.check(configuration);
        Value.TELEPORT_TIMER_MAX_SEARCH.check(configuration);
        Value.TELEPORT_TIMER_INVINCIBLE.check(configuration);
        Value.COMMAND_LABEL.check(configuration);
        Value.COMMAND_TO_OTHER_WORLDS.check(configuration);

        // The old global list is captured and removed up front, so the world loop can copy it into
        // every world entry, replacing any list already at the new path.
        List<String> preventBlocks = null;
        if(Value.WORLD_PREVENT_BLOCKS.contains(configuration)){
            preventBlocks = Value.WORLD_PREVENT_BLOCKS.getAndDelete(configuration);
        }

        ConfigurationSection worldsSection = configuration.getConfigurationSection("worlds");
        if(worldsSection != null){
            for(String worldName : worldsSection.getKeys(false)){
                ConfigurationSection worldSection = worldsSection.getConfigurationSection(worldName);
                // The old key meant the opposite, so its Boolean is inverted: disable-command:
                // true becomes false at the new path. contains guarantees getAndDelete finds a
                // Boolean here, so the unboxing never sees null.
                if(Value.WORLD_COMMAND_ENABLED.contains(worldSection)){
                    worldSection.set(Value.WORLD_COMMAND_ENABLED.getNewPath(),
                        !Value.WORLD_COMMAND_ENABLED.getAndDelete(worldSection).booleanValue());
                }
                Value.WORLD_COMMAND_DESTINATION.check(worldSection);
                Value.WORLD_COORDINATES_MAX_X.check(worldSection);
                Value.WORLD_COORDINATES_MAX_Z.check(worldSection);
                Value.WORLD_COORDINATES_MIN_X.check(worldSection);
                Value.WORLD_COORDINATES_MIN_Z.check(worldSection);
                Value.WORLD_REQUIREMENTS_MONEY_AMOUNT.check(worldSection);
                Value.WORLD_PREVENT_PROTECTED_REGIONS.check(worldSection);
                if(preventBlocks != null) worldSection.set(Value.WORLD_PREVENT_BLOCKS.getNewPath(), preventBlocks);
            }
        }

        // Gathered first so the messages file is saved once. Values are copied as stored, whether
        // string, list or other, and their old keys are removed from the config.
        HashMap<MessagesManager.Message, Object> messages = new HashMap<>();
        for(LegacyMessage legacyMessage : LegacyMessage.MESSAGES){
            if(configuration.contains(legacyMessage.getOldPath()) == false) continue;
            messages.put(legacyMessage.getMessage(), configuration.get(legacyMessage.getOldPath()));
            configuration.set(legacyMessage.getOldPath(), null);
        }

        if(configuration.contains("sign-line")){
            ConfigurationSection signLine = configuration.getConfigurationSection("sign-line");
            List<String> signLines = new ArrayList<>();
            // Old sign text sat under keys "1" to "4". A missing line becomes an empty string so
            // the list always has four entries: only 1: "[RTP]" and 3: "Click" gives ["[RTP]", "",
            // "Click", ""].
            for(int i = 1; i <= 4; i++){
                if(signLine.contains(i + "") == false) signLines.add("");
                else signLines.add(signLine.getString(i + ""));
            }
            messages.put(MessagesManager.Message.SIGN_TEXT_IDLE, signLines);
            configuration.set("sign-line", null);
        }

        // The messages file is touched only when something was migrated. A missing file is created
        // empty first, and an I/O failure is printed while the migration carries on.
        if(messages.isEmpty() == false){
            File mfile = ConfigManager.MESSAGES.getFile();
            if(mfile.exists() == false){
                try {
                    mfile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileConfiguration mconfiguration = YamlConfiguration.loadConfiguration(mfile);
            // Each value goes to its Message's code path, overwriting what that path held.
            messages.forEach((x, y) -> mconfiguration.set(x.getCode(), y));
            Bukkit.getConsoleSender().sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§eDetected legacy messages values...");
            try {
                mconfiguration.save(mfile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bukkit.getConsoleSender().sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§7Updated messages file.");
        }

        // NPC and Vault parts are reshaped in place first, then every remaining leaf value is
        // moved under integrations.
        ConfigurationSection dependenciesSection = configuration.getConfigurationSection("dependencies");
        if(dependenciesSection != null){

            ConfigurationSection playerNPCSection = dependenciesSection.getConfigurationSection("playernpc");
            if(playerNPCSection != null){
                if(playerNPCSection.contains("enabled")) playerNPCSection.set("enabled", null);
                // The old shared colour is read here and becomes the fallback for each NPC that
                // has no colour of its own at the new path.
                String glowingColorName = Value.NPC_GLOWING_COLOR.contains(playerNPCSection) ? Value.NPC_GLOWING_COLOR.get(playerNPCSection) : null;
                ConfigurationSection npcsSection = playerNPCSection.getConfigurationSection("npcs");
                if(npcsSection != null){
                    for(String npcID : npcsSection.getKeys(false)){
                        ConfigurationSection npcSection = npcsSection.getConfigurationSection(npcID);
                        // Renames the destination key, then writes LocationUtils.serialize of any
                        // string location to the current location path.
                        Value.NPC_DESTINATION.check(npcSection);
                        if(npcSection.isString("location")) npcSection.set(RandomTPNPC.Value.LOCATION.getPath(), LocationUtils.serialize(npcSection.getString("location")));
                        if(npcSection.contains(Value.NPC_GLOWING_COLOR.newPath) == false && glowingColorName != null){
                            npcSection.set(Value.NPC_GLOWING_COLOR.newPath, glowingColorName);
                        }
                    }
                }
                // Dropped after the NPC loop; its value was already captured in glowingColorName.
                if(playerNPCSection.contains("glowing-color") == true) playerNPCSection.set("glowing-color", null);
            }

            ConfigurationSection vaultSection = dependenciesSection.getConfigurationSection("vault");
            if(vaultSection != null){
                // The Vault message texts were already moved by the LegacyMessage loop above, so
                // only leftovers remain here. Running this step before that loop would lose them.
                if(vaultSection.isConfigurationSection("messages")){
                    vaultSection.set("messages", null);
                }
            }

            // Reuses an existing integrations section or creates one, so leaves keep the same
            // relative keys under it.
            ConfigurationSection integrationsSection = configuration.isConfigurationSection("integrations") ?
                configuration.getConfigurationSection("integrations") : configuration.createSection("integrations");
            // Deep keys, so values move leaf by leaf: dependencies.vault.enabled: true goes to
            // integrations.vault.enabled unless that path already holds a value whose class
            // accepts true. The old leaf is deleted either way.
            for(String keys : dependenciesSection.getKeys(true)){
                // Section keys are skipped because their leaves appear as separate keys; the
                // subsections left empty disappear with dependencies below.
                if(dependenciesSection.isConfigurationSection(keys)) continue;
                Object value = dependenciesSection.get(keys);
                dependenciesSection.set(keys, null);

                if(integrationsSection.contains(keys) && integrationsSection.get(keys).getClass().isInstance(value)) continue;
                integrationsSection.set(keys, value);
            }

        }

        // Whatever remains of the old messages and dependencies blocks is dropped whole, including
        // keys that no step above recognised.
        List<String> emptyConfigSections = Arrays.asList("messages", "dependencies");
        for(String section : emptyConfigSections){
            if(configuration.contains(section) == false) continue;
            configuration.set(section, null);
        }

        // Saves only when the text differs from the initial snapshot, so a file already in the
        // current layout is not rewritten.
        if(configuration.saveToString().equals(initial) == false){
            Bukkit.getConsoleSender().sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§eDetected legacy configuration values...");
            try {
                configuration.save(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bukkit.getConsoleSender().sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§7Updated configuration file.");
        }
    }


}
