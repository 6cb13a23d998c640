/*
 * Holds the random-teleport settings for each world, read from the configuration section
 * "worlds.<lowercased world name>". A static map keyed by World keeps one options object per
 * world. loadWorlds first registers every loaded world whose name has no space, then calls load on
 * every registered entry. Callers look entries up with of(World), or with of(String), which
 * matches the lowercased name. Most settings are copied into fields at load time and can be
 * changed with setters, but the nether and end requirement checks read ConfigManager.CONFIG's
 * configuration again on each call.
 */
package dev.dordera.randomtp.teleportation;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.config.ConfigManager;
import dev.dordera.randomtp.config.PathValue;
import dev.dordera.randomtp.integration.IntegrationsManager;
import dev.dordera.randomtp.utils.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class WorldOptions {

    /**
     * A typed config key whose path is relative to one world's section; callers supply the section
     * path, such as "worlds.world", when reading.
     */
    public static class Value<T> extends PathValue<T> {

        public static final Value<Integer> COORDINATES_MAX_X = new Value<>("coordinates.max.x", Integer.class);
        public static final Value<Integer> COORDINATES_MAX_Y = new Value<>("coordinates.max.y", Integer.class);
        public static final Value<Integer> COORDINATES_MAX_Z = new Value<>("coordinates.max.z", Integer.class);

        public static final Value<Integer> COORDINATES_MIN_X = new Value<>("coordinates.min.x", Integer.class);
        public static final Value<Integer> COORDINATES_MIN_Y = new Value<>("coordinates.min.y", Integer.class);
        public static final Value<Integer> COORDINATES_MIN_Z = new Value<>("coordinates.min.z", Integer.class);

        public static final Value<String> ALIAS = new Value<>("alias", String.class);

        public static final Value<Boolean> PREVENT_CHUNKS_NOT_GENERATED = new Value<>("prevent.chunks.not-generated", Boolean.class);
        public static final Value<Boolean> PREVENT_CHUNKS_NOT_LOADED = new Value<>("prevent.chunks.not-loaded", Boolean.class);
        public static final Value<Boolean> PREVENT_PROTECTED_REGIONS = new Value<>("prevent.protected-regions", Boolean.class);

        public static final Value<Integer> PREVENT_NEAR_OTHER_PLAYERS = new Value<>("prevent.near.other-players", Integer.class);
        public static final Value<Integer> PREVENT_NEAR_SEARCH_LOCATION = new Value<>("prevent.near.search-location", Integer.class);
        public static final Value<Integer> PREVENT_NEAR_WORLD_SPAWN = new Value<>("prevent.near.world-spawn", Integer.class);

        public static final Value<Boolean> COMMAND_ENABLED = new Value<>("command.enabled", Boolean.class);
        public static final Value<String> COMMAND_DESTINATION = new Value<>("command.destination", String.class);

        public static final Value<ConfigurationSection> REQUIREMENTS = new Value<>("requirements", ConfigurationSection.class);

        public static final Value<Double> REQUIREMENTS_MONEY_AMOUNT = new Value<>("requirements.money.amount", Double.class);

        public static final Value<Integer> REQUIREMENTS_LEVEL_AMOUNT = new Value<>("requirements.level.amount", Integer.class);
        public static final Value<Boolean> REQUIREMENTS_LEVEL_SUBTRACT = new Value<>("requirements.level.subtract", Boolean.class);

        public static final Value<Boolean> REQUIREMENTS_NETHER_HAVE_GONE_BEFORE = new Value<>("requirements.nether.have-gone-before", Boolean.class);

        public static final Value<Boolean> REQUIREMENTS_END_HAVE_GONE_BEFORE = new Value<>("requirements.end.have-gone-before", Boolean.class);
        public static final Value<Boolean> REQUIREMENTS_END_DEAD_ENDER_DRAGON = new Value<>("requirements.end.dead-ender-dragon", Boolean.class);

        /**
         * Uses the raw constructor because a class literal cannot carry the String element type,
         * so the elements are not type-checked when the list is read.
         */
        public static final Value<List<String>> PREVENT_BLOCKS = new Value("prevent.blocks", List.class);
        public static final Value<List<String>> PREVENT_BIOMES = new Value("prevent.biomes", List.class);

        public Value(String path, Class<T> type) {
            super(path, type);
        }

        /**
         * Joins the section and the relative path with a dot, e.g. section "worlds.world" and path
         * "alias" give "worlds.world.alias".
         */
        public String getPath(String section) {
            return section + "." + getPath();
        }

        @Override
        public T get(FileConfiguration configuration, String section) {
            return configuration.getObject(section + "." + this.getPath(), this.getType());
        }

    }

    /**
     * Shared registry of options per world; of, exists and loadWorlds all read it, and the
     * constructor writes into it.
     */
    private static final Map<World, WorldOptions> MAP = new HashMap<>();

    /**
     * Returns null for a world that was never registered, for example one with a space in its name
     * or one loaded after loadWorlds ran.
     */
    public static WorldOptions of(@Nonnull World world) {
        Validate.notNull(world);
        return MAP.get(world);
    }

    /**
     * Compares the given text case-insensitively with each registered world's lowercased name, so
     * "World_Nether" finds the world named "world_nether"; returns null when nothing matches.
     */
    public static WorldOptions of(@Nonnull String formattedName) {
        Validate.notNull(formattedName);
        Optional<World> candidate = MAP.keySet().stream().filter(x -> format(x).equalsIgnoreCase(formattedName)).findFirst();
        return candidate.isPresent() ? of(candidate.get()) : null;
    }

    /**
     * The constructor already puts the new instance into MAP before putIfAbsent runs, so the value
     * returned here is the instance just built.
     */
    private static WorldOptions create(@Nonnull World world) {
        Validate.notNull(world);
        MAP.putIfAbsent(world, new WorldOptions(world));
        return MAP.get(world);
    }

    public static boolean exists(@Nonnull World world) {
        Validate.notNull(world);
        return MAP.containsKey(world);
    }

    /**
     * Lowercases the world name with the default locale; the result is the key segment used under
     * "worlds." in the configuration.
     */
    public static String format(@Nonnull World world) {
        Validate.notNull(world);
        return world.getName().toLowerCase();
    }

    /**
     * Only a space makes a name invalid; any other name passes.
     */
    public static boolean isValid(@Nonnull String worldName) {
        Validate.notNull(worldName);
        if(worldName.contains(" ")) return false;
        return true;
    }

    public static boolean isValid(@Nullable World world) {
        if(world == null) return false;
        return isValid(world.getName());
    }

    /**
     * Worlds are registered before any entry is loaded. Every map entry is then loaded, including
     * entries kept from an earlier call, so every registered world needs its section in
     * fileConfiguration.
     */
    public static void loadWorlds(FileConfiguration fileConfiguration) {
        Bukkit.getWorlds().stream().filter(x -> isValid(x)).forEach(x -> create(x));
        MAP.values().forEach(x -> x.load(fileConfiguration));
    }

    private final World world;

    private boolean commandEnabled;

    private int minX, minY, minZ;
    private int maxX, maxY, maxZ;

    @ColorUtils.Colored(colored = false)
    private String alias;

    private boolean preventProtectedRegions;
    private boolean preventNotLoadedChunks;
    private boolean preventNotGeneratedChunks;

    private String commandDestination;

    /**
     * Kept boxed, so it stays null when the money amount key is absent.
     */
    private Double price;

    private List<Material> preventBlocks;
    private List<Biome> preventBiomes;

    private int preventNearSearchLocation;
    private int preventNearOtherPlayers;
    private int preventNearWorldSpawn;

    private int requirementsLevelAmount;
    private boolean requirementsLevelSubtract;

    /**
     * Registers itself in MAP immediately; the lists and strings stay null until load is called.
     */
    private WorldOptions(World world) {
        this.world = world;
        MAP.put(world, this);
    }

    /**
     * Every key read into a primitive field, and both list keys, must be present with the matching
     * type. Otherwise unboxing or iterating a null throws NullPointerException, and the fields
     * assigned before that point keep their new values.
     */
    public void load(FileConfiguration configuration) {
        String configSection = getConfigSectionPath();

        this.maxX = Value.COORDINATES_MAX_X.get(configuration, configSection);
        this.maxY = Value.COORDINATES_MAX_Y.get(configuration, configSection);
        this.maxZ = Value.COORDINATES_MAX_Z.get(configuration, configSection);

        this.minX = Value.COORDINATES_MIN_X.get(configuration, configSection);
        this.minY = Value.COORDINATES_MIN_Y.get(configuration, configSection);
        this.minZ = Value.COORDINATES_MIN_Z.get(configuration, configSection);

        this.alias = Value.ALIAS.get(configuration, configSection);

        this.preventNotGeneratedChunks = Value.PREVENT_CHUNKS_NOT_GENERATED.get(configuration, configSection);
        this.preventNotLoadedChunks = Value.PREVENT_CHUNKS_NOT_LOADED.get(configuration, configSection);
        this.preventProtectedRegions = Value.PREVENT_PROTECTED_REGIONS.get(configuration, configSection);

        this.preventNearOtherPlayers = Value.PREVENT_NEAR_OTHER_PLAYERS.get(configuration, configSection);
        this.preventNearSearchLocation = Value.PREVENT_NEAR_SEARCH_LOCATION.get(configuration, configSection);
        this.preventNearWorldSpawn = Value.PREVENT_NEAR_WORLD_SPAWN.get(configuration, configSection);

        this.commandEnabled = Value.COMMAND_ENABLED.get(configuration, configSection);

        this.commandDestination = Value.COMMAND_DESTINATION.get(configuration, configSection);

        this.price = Value.REQUIREMENTS_MONEY_AMOUNT.get(configuration, configSection);

        this.requirementsLevelAmount = Value.REQUIREMENTS_LEVEL_AMOUNT.get(configuration, configSection);
        this.requirementsLevelSubtract = Value.REQUIREMENTS_LEVEL_SUBTRACT.get(configuration, configSection);

        // Names must match a Material constant exactly, since valueOf is case-sensitive. Unknown
        // names are reported to the console and skipped, and duplicates keep only their first
        // occurrence; e.g. ["LAVA", "lava", "LAVA"] yields [LAVA] with one warning, for "lava".
        preventBlocks = new ArrayList<>();
        for(String blockName : Value.PREVENT_BLOCKS.get(configuration, configSection)){
            Material material = null;
            try {
                material = Material.valueOf(blockName);
            } catch (Exception ignored) {}
            if(material == null){
                Bukkit.getConsoleSender().sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§7Block not recognized as '§c" + blockName + "§7' at world §a" + world.getName());
                Bukkit.getConsoleSender().sendMessage("§7(Perhaps the block is correct, but in this server version it does not exist.)");
                continue;
            }
            if(preventBlocks.contains(material)) continue;
            preventBlocks.add(material);
        }

        // Same conversion as for blocks: exact Biome constant names only, unknown names are logged
        // and skipped, and repeated entries are dropped.
        preventBiomes = new ArrayList<>();
        for(String biomeName : Value.PREVENT_BIOMES.get(configuration, configSection)){
            Biome biome = null;
            try {
                biome = Biome.valueOf(biomeName);
            } catch (Exception ignored) {}
            if(biome == null){
                Bukkit.getConsoleSender().sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§7Biome not recognized as '§c" + biomeName + "§7' at world §a" + world.getName());
                Bukkit.getConsoleSender().sendMessage("§7(Perhaps the biome is correct, but in this server version it does not exist.)");
                continue;
            }
            if(preventBiomes.contains(biome)) continue;
            preventBiomes.add(biome);
        }
    }

    /**
     * Reads from ConfigManager.CONFIG rather than from the configuration given to load; returns
     * null when the world has no section there.
     */
    protected ConfigurationSection getConfigSection(){
        return ConfigManager.CONFIG.getFileConfiguration().getConfigurationSection(getConfigSectionPath());
    }

    /**
     * For a world named "World_Nether" this gives "worlds.world_nether".
     */
    public String getConfigSectionPath(){
        return "worlds." + format(this.world);
    }

    public World getWorld() {
        return world;
    }

    public boolean isCommandEnabled() {
        return commandEnabled;
    }

    public void setCommandEnabled(boolean enabled) {
        this.commandEnabled = enabled;
    }

    public int getMinX() {
        return minX;
    }

    public void setMinX(int minX) {
        this.minX = minX;
    }

    public int getMinY() {
        return minY;
    }

    public void setMinY(int minY) {
        this.minY = minY;
    }

    public int getMinZ() {
        return minZ;
    }

    public void setMinZ(int minZ) {
        this.minZ = minZ;
    }

    public int getMaxX() {
        return maxX;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public int getMaxZ() {
        return maxZ;
    }

    public void setMaxZ(int maxZ) {
        this.maxZ = maxZ;
    }

    @ColorUtils.Colored(colored = false)
    public String getAlias() {
        return alias;
    }

    public void setAlias(@ColorUtils.Colored(colored=false) String alias) {
        this.alias = alias;
    }

    public boolean isPreventNotGeneratedChunks() {
        return preventNotGeneratedChunks;
    }

    public void setPreventNotGeneratedChunks(boolean preventNotGeneratedChunks) {
        this.preventNotGeneratedChunks = preventNotGeneratedChunks;
    }

    public boolean isPreventProtectedRegions() {
        return preventProtectedRegions;
    }

    public void setPreventProtectedRegions(boolean preventProtectedRegions) {
        this.preventProtectedRegions = preventProtectedRegions;
    }

    public boolean isPreventNotLoadedChunks() {
        return preventNotLoadedChunks;
    }

    public void setPreventNotLoadedChunks(boolean preventNotLoadedChunks) {
        this.preventNotLoadedChunks = preventNotLoadedChunks;
    }

    public String getCommandDestination() {
        return commandDestination;
    }

    public void setCommandDestination(String commandDestination) {
        this.commandDestination = commandDestination;
    }

    /**
     * Returns the stored list itself, so changes made through it alter these options directly.
     */
    public List<Material> getPreventBlocks() {
        return preventBlocks;
    }

    public void setPreventBlocks(List<Material> preventBlocks) {
        this.preventBlocks = preventBlocks;
    }

    public List<Biome> getPreventBiomes() {
        return preventBiomes;
    }

    public void setPreventBiomes(List<Biome> preventBiomes) {
        this.preventBiomes = preventBiomes;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public int getPreventNearSearchLocation() {
        return preventNearSearchLocation;
    }

    public int getPreventNearOtherPlayers() {
        return preventNearOtherPlayers;
    }

    public int getPreventNearWorldSpawn() {
        return preventNearWorldSpawn;
    }

    /**
     * True only for a nether world whose flag is set; getBoolean uses the unprefixed relative path
     * because the section is already scoped to this world, and an absent key reads as false.
     */
    public boolean hasRequirementNetherGone(){
        return world.getEnvironment().equals(World.Environment.NETHER) && getConfigSection().getBoolean(Value.REQUIREMENTS_NETHER_HAVE_GONE_BEFORE.getPath());
    }

    /**
     * True only for an end world whose have-gone-before flag is set in the current configuration.
     */
    public boolean hasRequirementEndGone(){
        return world.getEnvironment().equals(World.Environment.THE_END) && getConfigSection().getBoolean(Value.REQUIREMENTS_END_HAVE_GONE_BEFORE.getPath());
    }

    /**
     * True only for an end world whose dead-ender-dragon flag is set in the current configuration.
     */
    public boolean hasRequirementEndDragon(){
        return world.getEnvironment().equals(World.Environment.THE_END) && getConfigSection().getBoolean(Value.REQUIREMENTS_END_DEAD_ENDER_DRAGON.getPath());
    }

    public int getRequirementsLevelAmount() {
        return requirementsLevelAmount;
    }

    /**
     * An amount of zero or below means no level requirement.
     */
    public boolean hasRequirementsLevelAmount(){
        return requirementsLevelAmount > 0;
    }

    public boolean hasRequirementsLevelSubtract() {
        return requirementsLevelSubtract;
    }

    /**
     * True when either a money cost or a level cost applies.
     */
    public boolean hasCost(){
        return hasMoneyCost() || hasLevelCost();
    }

    /**
     * The price is compared only when Vault integration is in use, because && short-circuits; a
     * price of 0 means no money cost.
     */
    public boolean hasMoneyCost(){
        return IntegrationsManager.isUsingVault() && this.price > 0;
    }

    /**
     * A level amount counts as a cost only when subtraction is enabled; e.g. amount 5 with
     * subtract false is a requirement the player must meet but is not a cost.
     */
    public boolean hasLevelCost(){
        return hasRequirementsLevelSubtract() && hasRequirementsLevelAmount();
    }
}
