/*
 * Builds and maintains the plugin's two YAML files, the main settings file and the messages file;
 * each enum constant pairs a file name with a loader callback. load() reads the file from the
 * plugin data folder (creating an empty one if needed) and records a text snapshot of it. The
 * callback then adds only the keys that are missing and rewrites the comments, and save() writes
 * the file only when its serialized text differs from the snapshot. onEnable loads every constant
 * in declaration order, and onDisable saves each one.
 */
package dev.dordera.randomtp.config;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.integration.IntegrationsManager;
import dev.dordera.randomtp.messages.MessagesManager;
import dev.dordera.randomtp.nms.spigot.NMSFileConfiguration;
import dev.dordera.randomtp.teleportation.WorldOptions;
import dev.dordera.randomtp.utils.LocationUtils;
import dev.dordera.spigot.server.ServerVersion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Each constant keeps its own loaded configuration and snapshot, so the two files are read,
 * compared and written independently.
 */
public enum ConfigManager {

    CONFIG("config.yml", config -> {
        // The header is set again on every load, so any edits to it in the file are replaced each
        // time.
        setHeader(config, Arrays.asList("Random Teleport by ExampleAuthor",
                "Spigot: " + RandomTeleportPlugin.getInstance().getSpigotResource(),
                "",
                "Compatible with PlayerNPC API",
                "Spigot: " + IntegrationsManager.PLAYERNPC_SPIGOT_LINK,
                "",
                "Compatible with PlaceholderAPI",
                "Spigot: " + IntegrationsManager.PLACEHOLDERAPI_SPIGOT_LINK,
                "",
                "Compatible with Chunky",
                "Spigot: " + IntegrationsManager.CHUNKY_SPIGOT_LINK,
                "",
                "Compatible with Vault (Economy)",
                "Spigot: " + IntegrationsManager.VAULT_SPIGOT_LINK,
                "Use {price} placeholder on Signs, NPCs and Messages."));

        // A fresh config without the auto-update key disables the automatic download for this run
        final boolean cancelAutoUpdate = !config.contains(ConfigValue.AUTO_UPDATE.getPath());

        // Collects every default key and value first; they are written later in one pass that
        // skips keys the file already has, so user values are never overwritten.
        final HashMap<String, Object> defaults = new HashMap<>();
        defaults.put(ConfigValue.AUTO_UPDATE.getPath(), true);
        defaults.put(ConfigValue.DEBUG.getPath(), false);
        defaults.put(ConfigValue.USE_PERMISSIONS.getPath(), true);
        defaults.put(ConfigValue.TELEPORT_TIMER_COOLDOWN.getPath(), 30);
        defaults.put(ConfigValue.TELEPORT_TIMER_MAX_SEARCH.getPath(), 30);
        defaults.put(ConfigValue.TELEPORT_TIMER_INVINCIBLE.getPath(), 5);
        defaults.put(ConfigValue.TELEPORT_CANCEL_SNEAK.getPath(), false);
        defaults.put(ConfigValue.TELEPORT_CANCEL_MOVE.getPath(), false);
        defaults.put(ConfigValue.TELEPORT_CANCEL_TELEPORT.getPath(), true);
        defaults.put(ConfigValue.TELEPORT_CANCEL_DAMAGE.getPath(), true);
        defaults.put(ConfigValue.TELEPORT_CANCEL_DIE.getPath(), true);
        defaults.put(ConfigValue.TELEPORT_EFFECT_VISUAL.getPath(), true);
        defaults.put(ConfigValue.TELEPORT_EFFECT_SOUNDS.getPath(), true);
        defaults.put(ConfigValue.TELEPORT_EFFECT_SLOWNESS.getPath(), true);
        defaults.put(ConfigValue.COMMAND_LABEL.getPath(), "randomtp");
        defaults.put(ConfigValue.COMMAND_ENABLED.getPath(), true);
        defaults.put(ConfigValue.COMMAND_TO_OTHER_WORLDS.getPath(), false);


        // A world that fails the name check gets no defaults and no section, and the console
        // reports it; the comment loop below filters worlds with the same kind of check.
        for (World world : Bukkit.getWorlds()) {
            if(!WorldOptions.isValid(world.getName())){
                Bukkit.getConsoleSender().sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§cWorld '" + world.getName() + "' contains space characters and it's not supported.");
                continue;
            }
            // These overworld values apply to any environment other than Nether and End, e.g. an X
            // range of -5000..5000 and a price of 100.0.
            String color = "&a";
            int maxX = 5000;
            int maxY = 150;
            int maxZ = 5000;
            int minX = -5000;
            int minY = 50;
            int minZ = -5000;
            double price = 100.0;
            int preventNearWorldSpawn = 0;
            List<Material> preventBlocks = new ArrayList<>();
            List<Biome> preventBiomes = new ArrayList<>();
            // These lists are mutable because the version checks below may append more entries to
            // them.
            preventBlocks.addAll(List.of(
                    Material.OAK_LEAVES, Material.SPRUCE_LEAVES, Material.BIRCH_LEAVES, Material.JUNGLE_LEAVES, Material.ACACIA_LEAVES, Material.DARK_OAK_LEAVES));

            preventBiomes.addAll(List.of(
                    Biome.OCEAN, Biome.COLD_OCEAN, Biome.DEEP_OCEAN, Biome.DEEP_COLD_OCEAN, Biome.DEEP_FROZEN_OCEAN, Biome.DEEP_LUKEWARM_OCEAN));

            // Biomes and materials that only exist on newer servers are added behind version
            // checks, so older servers never reference them.
            if(ServerVersion.getServerVersion().isNewerThanOrEqual(ServerVersion.VERSION_1_18)) {
                preventBlocks.addAll(List.of());
                preventBiomes.addAll(List.of(Biome.GROVE));
            }
            if(ServerVersion.getServerVersion().isNewerThanOrEqual(ServerVersion.VERSION_1_19)){
                preventBiomes.addAll(List.of());
                preventBlocks.addAll(List.of(Material.MANGROVE_LEAVES));
            }

            // The Nether replaces every value, including the Y range 50..100, the X/Z range ±1000
            // and a price of 200.0.
            if(world.getEnvironment().equals(World.Environment.NETHER)){
                color = "&c";
                maxX = 1000;
                maxY = 100;
                maxZ = 1000;
                minX = -1000;
                minY = 50;
                minZ = -1000;
                price = 200.;
                // Fresh lists discard the overworld and version-specific entries, so the Nether
                // blocks only its own two materials and one biome.
                preventBlocks = new ArrayList<>();
                preventBiomes = new ArrayList<>();
                preventBlocks.addAll(List.of(Material.NETHER_WART_BLOCK, Material.WARPED_WART_BLOCK));
                preventBiomes.addAll(List.of(Biome.SOUL_SAND_VALLEY));

            }else if(world.getEnvironment().equals(World.Environment.THE_END)){
                // The End uses ±3000 with a price of 500.0 and a 1000-block spawn radius; its
                // block list is left empty.
                color = "&d";
                maxX = 3000;
                maxY = 100;
                maxZ = 3000;
                minX = -3000;
                minY = 50;
                minZ = -3000;
                price = 500.;
                preventNearWorldSpawn = 1000;
                preventBlocks = new ArrayList<>();
                preventBiomes = new ArrayList<>();
                preventBiomes.addAll(List.of(Biome.SMALL_END_ISLANDS));
            }

            // The YAML stores enum constant names as plain strings, so the lists are converted
            // before they become defaults.
            List<String> preventBlocksString = new ArrayList<>();
            List<String> preventBiomesString = new ArrayList<>();
            preventBlocks.forEach(x -> preventBlocksString.add(x.name()));
            preventBiomes.forEach(x -> preventBiomesString.add(x.name()));

            // Every per-world key lives under "worlds." followed by the formatted world name, and
            // the comment loop below builds the same section paths.
            String configSection = getConfigSection(world);
            defaults.put(WorldOptions.Value.COORDINATES_MAX_X.getPath(configSection), maxX);
            defaults.put(WorldOptions.Value.COORDINATES_MAX_Y.getPath(configSection), maxY);
            defaults.put(WorldOptions.Value.COORDINATES_MAX_Z.getPath(configSection), maxZ);
            defaults.put(WorldOptions.Value.COORDINATES_MIN_X.getPath(configSection), minX);
            defaults.put(WorldOptions.Value.COORDINATES_MIN_Y.getPath(configSection), minY);
            defaults.put(WorldOptions.Value.COORDINATES_MIN_Z.getPath(configSection), minZ);
            // The alias combines the environment colour code with a bold code, e.g. "&a&l"
            // followed by the replaced world name for an overworld.
            defaults.put(WorldOptions.Value.ALIAS.getPath(configSection), color + "&l" + LocationUtils.getReplacedWorldName(world.getName()));
            defaults.put(WorldOptions.Value.COMMAND_ENABLED.getPath(configSection), true);
            // By default the command sends players in each world to that same world.
            defaults.put(WorldOptions.Value.COMMAND_DESTINATION.getPath(configSection), WorldOptions.format(world));
            defaults.put(WorldOptions.Value.PREVENT_CHUNKS_NOT_GENERATED.getPath(configSection), true);
            defaults.put(WorldOptions.Value.PREVENT_CHUNKS_NOT_LOADED.getPath(configSection), false);
            defaults.put(WorldOptions.Value.PREVENT_PROTECTED_REGIONS.getPath(configSection), false);
            defaults.put(WorldOptions.Value.PREVENT_NEAR_OTHER_PLAYERS.getPath(configSection), 0);
            defaults.put(WorldOptions.Value.PREVENT_NEAR_SEARCH_LOCATION.getPath(configSection), 0);
            defaults.put(WorldOptions.Value.PREVENT_NEAR_WORLD_SPAWN.getPath(configSection), preventNearWorldSpawn);
            defaults.put(WorldOptions.Value.PREVENT_BLOCKS.getPath(configSection), preventBlocksString);
            defaults.put(WorldOptions.Value.PREVENT_BIOMES.getPath(configSection), preventBiomesString);
            defaults.put(WorldOptions.Value.REQUIREMENTS_MONEY_AMOUNT.getPath(configSection), price);
            defaults.put(WorldOptions.Value.REQUIREMENTS_LEVEL_AMOUNT.getPath(configSection), 0);
            defaults.put(WorldOptions.Value.REQUIREMENTS_LEVEL_SUBTRACT.getPath(configSection), false);
            // Keys for the requirement to have visited before are added only for the environments
            // they concern, so an overworld section never contains them.
            if(world.getEnvironment().equals(World.Environment.NETHER)){
                defaults.put(WorldOptions.Value.REQUIREMENTS_NETHER_HAVE_GONE_BEFORE.getPath(configSection), true);
            }
            if(world.getEnvironment().equals(World.Environment.THE_END)){
                defaults.put(WorldOptions.Value.REQUIREMENTS_END_HAVE_GONE_BEFORE.getPath(configSection), true);
                defaults.put(WorldOptions.Value.REQUIREMENTS_END_DEAD_ENDER_DRAGON.getPath(configSection), true);
            }
        }

        // This key is added after the world loop, but that changes nothing because all defaults go
        // into one map before any are written.
        defaults.put(ConfigValue.INTEGRATIONS_VAULT_ENABLED.getPath(), false);
        // Only keys missing from the file are set. A HashMap's iteration order does not follow
        // insertion order, so the order in which new keys are added is not the order of the put
        // calls above.
        defaults.entrySet().stream().filter(x -> !config.contains(x.getKey())).forEachOrdered(x -> config.set(x.getKey(), x.getValue()));


        // Block comments are applied again on every load, after the defaults, so that each key
        // they target exists.
        setComments(config, ConfigValue.DEBUG.getPath(), Arrays.asList("If you set \"debug\" as 'true', RandomTP plugin will print a lot of internal information in the console, useful in case of reporting any error."));
        setComments(config, ConfigValue.AUTO_UPDATE.getPath(), Arrays.asList("If you set \"auto-update\" as 'true', RandomTP plugin will update automatically when a version is available.",
                "You can check it manually at: " + RandomTeleportPlugin.getInstance().getSpigotResource()));
        setComments(config, ConfigValue.USE_PERMISSIONS.getPath(), Arrays.asList("If you set \"use-permissions\" as 'false', players will be able to do all necessary actions without a permissions plugin.",
                "⚠ All ADMIN actions will be available through server OP"));
        setComments(config, ConfigValue.COMMAND_LABEL.getPath(), Arrays.asList("This will be the label that the player can execute to perform the RandomTP",
                "Command usage: /<command.label>"));
        setComments(config, ConfigValue.COMMAND_TO_OTHER_WORLDS.getPath(), Arrays.asList("If you set \"command.to-other-worlds\" as 'true', when doing RandomTP command, you will be able to select other world on the command argument, otherwise you will be teleported to the 'world.command.destination'",
                "Command usage: /<command.label> (worldName)"));
        setComments(config, ConfigValue.COMMAND_ENABLED.getPath(), Arrays.asList("If you set \"command.enabled\" as 'false', the command will not be registered, and therefore nobody will be able to use it."));

        // Inline comments sit after the value on the same line, which suits short notes about
        // units.
        setInlineComments(config, ConfigValue.TELEPORT_TIMER_COOLDOWN.getPath(), "seconds after the last RandomTP");
        setInlineComments(config, ConfigValue.TELEPORT_TIMER_MAX_SEARCH.getPath(), "seconds after the beginning of the search");
        setInlineComments(config, ConfigValue.TELEPORT_TIMER_INVINCIBLE.getPath(), "seconds after the RandomTP");

        // The comments are written in a second pass over the worlds because they need the world's
        // spawn location and height limits, which are read here.
        Bukkit.getWorlds().stream().filter(x -> WorldOptions.isValid(x)).forEach(x -> {

            String configSection = ConfigManager.getConfigSection(x);

            // Each comment list gets a blank line in front of it, which sets the world section
            // apart from the key above it.
            setComments(config, configSection, Arrays.asList("##############################",
                    "  OPTIONS FOR "  + x.getName().toUpperCase(),
                    "##############################"));
            setComments(config, WorldOptions.Value.ALIAS.getPath(configSection), "This alias will be displayed on messages, signs or NPCs.");
            setComments(config, WorldOptions.Value.COMMAND_ENABLED.getPath(configSection), Arrays.asList("If you set \"command.enabled\" as 'false', people will not be able to use the command /<command.label> if they are at " + x.getName()));
            setComments(config, WorldOptions.Value.COMMAND_DESTINATION.getPath(configSection), Arrays.asList("This will be the destination if the player executes /<command.label> without any argument, from " + x.getName()));
            setComments(config, WorldOptions.Value.REQUIREMENTS.getPath(configSection), Arrays.asList("These requirements will be checked for the player before teleporting, and if not met, the player will not be teleported."));
            setComments(config, WorldOptions.Value.PREVENT_BLOCKS.getPath(configSection), Arrays.asList("Random locations will be discarded if the block on the ground is one of the following materials.",
                    "List of materials: https://hub.spigotmc.org/javadocs/spigot/org/bukkit/Material.html",
                    "⚠ Note that not all materials are available on older minecraft versions, or may be called different."));
            setComments(config, WorldOptions.Value.PREVENT_BIOMES.getPath(configSection), Arrays.asList("Random locations will be discarded if they are in one of the following biomes.",
                    "List of biomes: https://hub.spigotmc.org/javadocs/spigot/org/bukkit/block/Biome.html",
                    "⚠ Note that not all biomes are available on older minecraft versions, or may be called different."));
            setComments(config, WorldOptions.Value.REQUIREMENTS_MONEY_AMOUNT.getPath(configSection), Arrays.asList("This price will be charged to the player when performing a RandomTP to " + x.getName() + ", otherwise it will not be teleported.",
                    "⚠ This requires Vault enabled, with an Economy plugin."));
            setComments(config, WorldOptions.Value.PREVENT_PROTECTED_REGIONS.getPath(configSection), Arrays.asList("This will prevent players from being teleported to a location where they do not have building permissions.",
                    "⚠ This works with ALL protection plugins that prevents players from placing blocks."));
            setComments(config, WorldOptions.Value.PREVENT_NEAR_OTHER_PLAYERS.getPath(configSection), Arrays.asList("This will prevent a RandomTP too close to other players.",
                    "Set as 0 to disable."));
            setComments(config, WorldOptions.Value.PREVENT_NEAR_SEARCH_LOCATION.getPath(configSection), Arrays.asList("This will prevent a RandomTP too close from the start search location.",
                    "Set as 0 to disable."));
            // The current spawn coordinates go into the comment, so the text is rewritten whenever
            // the spawn moves and the file is next saved.
            setComments(config, WorldOptions.Value.PREVENT_NEAR_WORLD_SPAWN.getPath(configSection), Arrays.asList("This will prevent a RandomTP too close from the " + x.getName() + "'s spawn.",
                    x.getName() + "'s spawn is at x:" + x.getSpawnLocation().getBlockX() + ", z:" + x.getSpawnLocation().getBlockZ(),
                    "Set as 0 to disable."));
            setComments(config, WorldOptions.Value.REQUIREMENTS_LEVEL_AMOUNT.getPath(configSection), Arrays.asList("The player will be checked if he have at least this amount of experience levels before teleporting, otherwise he won't be teleported."));
            setComments(config, WorldOptions.Value.REQUIREMENTS_LEVEL_SUBTRACT.getPath(configSection), Arrays.asList("The required experience levels will be removed from the player if the teleport is completed, otherwise they will not be removed."));

            setInlineComments(config, WorldOptions.Value.PREVENT_NEAR_OTHER_PLAYERS.getPath(configSection), "blocks from the nearest player");
            setInlineComments(config, WorldOptions.Value.PREVENT_NEAR_SEARCH_LOCATION.getPath(configSection), "blocks from the start search location");
            setInlineComments(config, WorldOptions.Value.PREVENT_NEAR_WORLD_SPAWN.getPath(configSection), "blocks from the " + x.getName() + "'s spawn");
            setInlineComments(config, WorldOptions.Value.REQUIREMENTS_LEVEL_AMOUNT.getPath(configSection), "levels of experience");
            setInlineComments(config, WorldOptions.Value.COORDINATES_MAX_X.getPath(configSection), "blocks from x:0");
            // The height limits come from the world itself, so the hint shows that world's real
            // bounds.
            setInlineComments(config, WorldOptions.Value.COORDINATES_MAX_Y.getPath(configSection), "height blocks (Max: " + x.getMaxHeight() + ")");
            setInlineComments(config, WorldOptions.Value.COORDINATES_MAX_Z.getPath(configSection), "blocks from z:0");
            setInlineComments(config, WorldOptions.Value.COORDINATES_MIN_X.getPath(configSection), "blocks from x:0");
            // The minimum-height hint likewise reads the bound from the world, so it can differ
            // from world to world.
            setInlineComments(config, WorldOptions.Value.COORDINATES_MIN_Y.getPath(configSection), "height blocks (Min: " + x.getMinHeight() + ")");
            setInlineComments(config, WorldOptions.Value.COORDINATES_MIN_Z.getPath(configSection), "blocks from z:0");
        });

        // A footer is written only when the file has none yet, so the creation date is set once
        // and then kept. Its "Never" line is the one that setLastSavedComment later replaces.
        List<String> footer = getFooter(config);
        if(footer == null || footer.isEmpty()){
            setFooter(config, Arrays.asList("",
                    "Most recent configuration save: Never",
                    "Configuration file created at: " + new Date() + " (Using RandomTP v" + RandomTeleportPlugin.getInstance().getDescription().getVersion() + " and Minecraft Server v" + ServerVersion.getServerVersion().getMinecraftVersion() + ")"));
        }
        // The automatic download is also cancelled when the user set the key to false; either
        // check is enough.
        if(cancelAutoUpdate || !config.getBoolean(ConfigValue.AUTO_UPDATE.getPath())){
            RandomTeleportPlugin.getInstance().cancelAutomaticDownload();
        }
        // World options are read last, after every default has been filled in, so they see a
        // complete configuration.
        WorldOptions.loadWorlds(config);

    }),

    /**
     * Adds every message whose key is missing, using its default text, and leaves the existing
     * ones untouched.
     */
    MESSAGES("messages.yml", config -> {
        MessagesManager.Message.getEntrySet().stream().filter(x -> !config.contains(x.getKey())).forEach(x -> {
            config.set(x.getKey(), x.getValue().getDefault());
            // Only newly added messages get the inline comment with the display type, so comments
            // that users changed on existing keys are not touched.
            if(x.getValue().getChatMessageType() != null) setInlineComments(config, x.getKey(), Arrays.asList(x.getValue().getChatMessageType().name()));
        });
        // The header is set after the keys here, and it is set on every load.
        setHeader(config, Arrays.asList("Messages for Random Teleport plugin.", "You can change # CHAT or # ACTION_BAR to modify where you want to display the message. (Not always is available)"));
    });

    /**
     * Stays null until createFileConfiguration runs, and save rejects a null value.
     */
    private FileConfiguration fileConfiguration;
    /**
     * The serialized text at the last load or successful write, used by save to skip writing when
     * nothing has changed.
     */
    private String initialSnapshot;

    private String path;
    private File file;
    /**
     * The callback that fills defaults and comments into the freshly loaded configuration.
     */
    private Consumer<FileConfiguration> load;

    /**
     * The file path is resolved against the plugin data folder when the enum is first used, so the
     * plugin instance must already exist by then.
     */
    ConfigManager(String path, Consumer<FileConfiguration> load){
        this.path = path;
        this.file = new File(RandomTeleportPlugin.getInstance().getDataFolder(), path);
        this.fileConfiguration = null;
        this.load = load;
    }


    public File getFile() {
        return file;
    }

    public String getPath() {
        return path;
    }

    /**
     * Creates the data folder and an empty file if either is missing, so that loading and saving
     * always have a file to work with.
     */
    public void checkExists() throws IOException {
        RandomTeleportPlugin.getInstance().getDataFolder().mkdirs();
        if(!file.exists()){
            file.createNewFile();
        }
    }

    /**
     * Loads, lets the callback fill in defaults, then saves; save writes only if the callback
     * changed the text.
     */
    public void load() throws IOException {
        load.accept(createFileConfiguration());
        save();
    }

    /**
     * Fails through Validate when no configuration has been loaded yet.
     */
    public void save() throws IOException {
        Validate.notNull(fileConfiguration);
        final String actualSnapshot = fileConfiguration.saveToString();
        // Skip writing when nothing changed since the last load or save
        if(initialSnapshot != null && initialSnapshot.equals(actualSnapshot)) return;

        // The footer date must be updated before the file is written so the saved copy carries it.
        // The snapshot is taken after it, so the next save only writes when something changed.
        setLastSavedComment();
        // The file is checked again in case it was deleted while the server was running.
        checkExists();
        fileConfiguration.save(file);

        // The snapshot is taken from memory after writing, so it includes the updated footer date.
        initialSnapshot = fileConfiguration.saveToString();
    }

    /**
     * Updates the save date line in the footer of the main settings file only; the messages file
     * is left as it is.
     */
    public void setLastSavedComment(){
        if(!this.equals(CONFIG)) return;
        final List<String> footer = new ArrayList<>();
        final List<String> actual = getFooter(fileConfiguration);

        // With no footer there is no date line to update, so the method returns without changing
        // anything.
        if(actual == null || actual.isEmpty()) return;
        footer.addAll(actual);
        final String title = "Most recent configuration save:";
        final String comment = title + " " + new Date() + " (Using RandomTP v" + RandomTeleportPlugin.getInstance().getDescription().getVersion() + " and Minecraft Server v" + ServerVersion.getServerVersion().getMinecraftVersion() + ")";
        boolean modified = false;
        // Replaces the first line that starts with the title. For the footer written at creation,
        // that is the "Never" line at index 1.
        for(int i = 0; i < actual.size(); i++){
            if(actual.get(i).startsWith(title)){
                footer.set(i, comment);
                modified = true;
                break;
            }
        }
        // When no line matched, the footer is left exactly as it was.
        if(!modified) return;
        setFooter(fileConfiguration, footer);
    }

    protected void setInitialSnapshot(final FileConfiguration configuration){
        initialSnapshot = configuration.saveToString();
    }

    /**
     * Always reads the file from disk again, replacing any unsaved configuration held in memory,
     * and resets the snapshot to match.
     */
    public FileConfiguration createFileConfiguration() throws IOException {
        checkExists();
        fileConfiguration = YamlConfiguration.loadConfiguration(file);
        setInitialSnapshot(fileConfiguration);
        return fileConfiguration;
    }

    public FileConfiguration getFileConfiguration() {
        return fileConfiguration;
    }

    /**
     * Legacy settings are checked before any file is loaded. An IOException on one file is printed
     * and the next file still loads.
     */
    public static void onEnable(){
        Bukkit.getConsoleSender().sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§7Loading configuration files...");
        LegacyConfig.checkLegacy();
        Arrays.stream(ConfigManager.values()).forEach(x -> {
            try {
                x.load();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Saves each file in turn; an unchanged file is skipped through the snapshot check, and an
     * IOException only prints its trace.
     */
    public static void onDisable(){
        Arrays.stream(ConfigManager.values()).forEach(x -> {
            try {
                x.save();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds the parent path for one world, "worlds." followed by the formatted name, the same
     * prefix the defaults and comments use.
     */
    private static String getConfigSection(World world){
        return "worlds." + WorldOptions.format(world);
    }

    /**
     * These helpers pass through to NMSFileConfiguration, which handles headers, footers and
     * comments for the running server version.
     */
    public static void setHeader(FileConfiguration fileConfiguration, List<String> header){
        NMSFileConfiguration.setHeader(fileConfiguration, header);
    }
    public static void setFooter(FileConfiguration fileConfiguration, List<String> footer){
        NMSFileConfiguration.setFooter(fileConfiguration, footer);
    }
    public static List<String> getFooter(FileConfiguration fileConfiguration){
        return NMSFileConfiguration.getFooter(fileConfiguration);
    }
    public static List<String> getHeader(FileConfiguration fileConfiguration){
        return NMSFileConfiguration.getHeader(fileConfiguration);
    }
    /**
     * Calls with a single string or with a section go through this method in the end, so every
     * block comment gets the blank line.
     */
    public static void setComments(FileConfiguration fileConfiguration, String path, List<String> comments){
        // Leading blank line separates the commented key from the one above
        final List<String> finalComments = new ArrayList<>();
        finalComments.add("");
        finalComments.addAll(comments);
        NMSFileConfiguration.setComments(fileConfiguration, path, finalComments);
    }
    /**
     * No blank line is added here, since an inline comment shares the line with its value.
     */
    public static void setInlineComments(FileConfiguration fileConfiguration, String path, List<String> comments){
        NMSFileConfiguration.setInlineComments(fileConfiguration, path, comments);
    }

    /**
     * Wraps a single string into a one-element list, which then still gets the leading blank line.
     */
    public static void setComments(FileConfiguration fileConfiguration, String path, String comments){
        setComments(fileConfiguration, path, Arrays.asList(comments));
    }
    public static void setInlineComments(FileConfiguration fileConfiguration, String path, String comments){
        setInlineComments(fileConfiguration, path, Arrays.asList(comments));
    }

    /**
     * Joins the section's full path and the relative key with a dot, e.g. a section at "worlds.w"
     * with key "alias" gives "worlds.w.alias".
     */
    public static void setComments(final FileConfiguration fileConfiguration, final ConfigurationSection section, String path, String comments){
        setComments(fileConfiguration, section.getCurrentPath() + "." + path, Arrays.asList(comments));
    }
    /**
     * Builds the full key path in the same way for inline comments, with no leading blank line.
     */
    public static void setInlineComments(final FileConfiguration fileConfiguration, final ConfigurationSection section, String path, String comments){
        setInlineComments(fileConfiguration, section.getCurrentPath() + "." + path, Arrays.asList(comments));
    }
    public static void setComments(final FileConfiguration fileConfiguration, final ConfigurationSection section, String path, List<String> comments){
        setComments(fileConfiguration, section.getCurrentPath() + "." + path, comments);
    }
    public static void setInlineComments(final FileConfiguration fileConfiguration, final ConfigurationSection section, String path, List<String> comments){
        setInlineComments(fileConfiguration, section.getCurrentPath() + "." + path, comments);
    }
}
