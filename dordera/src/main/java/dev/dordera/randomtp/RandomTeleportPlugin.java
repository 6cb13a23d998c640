/*
 * Serves as the plugin's entry point. The constructor records a static instance and passes the
 * superclass a number and a list of server versions. enable() then builds the config, dependency,
 * player and command managers in that order, and sets up metrics after them. Other classes reach
 * these managers through getInstance() and the getters. getRandomLocation() picks one random
 * column inside the per-world bounds, clamped to the world border, and passes a checked standing
 * spot or null to a callback. hasPermission() grants access either by operator status alone or by
 * permission nodes, depending on the use-permissions flag.
 */
package dev.dordera.randomtp;

import dev.dordera.randomtp.commands.CommandsManager;
import dev.dordera.randomtp.config.ConfigManager;
import dev.dordera.randomtp.dependencies.DependenciesManager;
import dev.dordera.randomtp.nms.spigot.NMSFileConfiguration;
import dev.dordera.randomtp.player.PlayerManager;
import dev.dordera.randomtp.utils.LocationUtils;
import dev.dordera.randomtp.utils.MathUtils;
import dev.dordera.spigot.SpigotPlugin;
import dev.dordera.spigot.metrics.MetricCount;
import dev.dordera.spigot.metrics.Metrics;
import dev.dordera.spigot.nms.NMSUtils;
import dev.dordera.spigot.server.ServerVersion;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

public class RandomTeleportPlugin extends SpigotPlugin {

    /**
     * Set by the constructor so that static callers such as the commands and the API can reach the
     * plugin. It stays null until the plugin object is built.
     */
    private static RandomTeleportPlugin instance;
    private PlayerManager playerManager;
    private ConfigManager configManager;
    private DependenciesManager dependenciesManager;
    private CommandsManager commandsManager;
    /**
     * The counter is read by the metrics line chart and exposed through getRandomTPs().
     */
    private MetricCount randomTPs;

    public RandomTeleportPlugin(){
        super(20063, ServerVersion.VERSION_1_17, ServerVersion.VERSION_1_17_1, ServerVersion.VERSION_1_18, ServerVersion.VERSION_1_18_1, ServerVersion.VERSION_1_18_2, ServerVersion.VERSION_1_19, ServerVersion.VERSION_1_19_1, ServerVersion.VERSION_1_19_2);
        this.instance = this;
    }

    public void enable() {
        NMSUtils.loadNMS(NMSFileConfiguration.class);
        setPrefix("§b§lRandomTP §8| §7");
        // ConfigManager is built first. CommandsManager is built last because, when constructed,
        // it reads the command name from the config and checks the NPC dependency.
        configManager = new ConfigManager(this);
        dependenciesManager = new DependenciesManager(this);
        playerManager = new PlayerManager(this);
        commandsManager = new CommandsManager(this);
        setupMetrics(11923);
        randomTPs = new MetricCount();
        // The lambda reads randomTPs each time the chart is sampled, not once here, so the counter
        // must already exist when metrics first ask for it.
        getMetrics().addCustomChart(new Metrics.SingleLineChart("randomtps", () -> randomTPs.getFinalCount()));
    }

    @Override
    public void disable() {
        // Cancels every scheduled task owned by this plugin, including a getRandomLocation search
        // that has not run yet.
        getServer().getScheduler().cancelTasks(this);
    }

    /**
     * Makes one attempt at a spot in the world on the main thread, since reading blocks may load
     * chunks, then calls action on that same thread. The result is a location, or null if any
     * check fails; there is no retry.
     */
    public void getRandomLocation(World world, Consumer<Location> action){
        Bukkit.getScheduler().runTask(this, () -> {
            Location location = null;
            Boolean error = true;
            // Bounds are read from worlds.<lower-case world name>.max-x and the keys that follow.
            // getInt gives 0 for a missing key, so an unconfigured world has all four bounds at 0
            // before clamping.
            Integer maxX = getConfig().getInt("worlds." + world.getName().toLowerCase() + ".max-x");
            Integer maxZ = getConfig().getInt("worlds." + world.getName().toLowerCase() + ".max-z");
            Integer minX = getConfig().getInt("worlds." + world.getName().toLowerCase() + ".min-x");
            Integer minZ = getConfig().getInt("worlds." + world.getName().toLowerCase() + ".min-z");
            // A corner that lies beyond the world border is clamped to the border edge, centre ±
            // size/2, each axis on its own. For example, centre 0 and size 2000 give at most max
            // 1000 and at least min -1000. The int cast truncates.
            if(LocationUtils.isOutsideOfBorder(world, maxX, maxZ)){
                maxX = (int) Math.min(maxX, world.getWorldBorder().getCenter().getBlockX() + (world.getWorldBorder().getSize() / 2));
                maxZ = (int) Math.min(maxZ, world.getWorldBorder().getCenter().getBlockZ() + (world.getWorldBorder().getSize() / 2));
            }
            if(LocationUtils.isOutsideOfBorder(world, minX, minZ)){
                minX = (int) Math.max(minX, world.getWorldBorder().getCenter().getBlockX() - (world.getWorldBorder().getSize() / 2));
                minZ = (int) Math.max(minZ, world.getWorldBorder().getCenter().getBlockZ() - (world.getWorldBorder().getSize() / 2));
            }
            // The two axes are drawn independently, each with the minimum passed first and the
            // maximum second.
            int rx = MathUtils.random(minX, maxX);
            int rz = MathUtils.random(minZ, maxZ);
            // For Nether worlds the highest block is not used. Instead a fixed band is scanned
            // from Y 100 down to Y 51.
            if(world.getEnvironment().equals(World.Environment.NETHER)){
                // Scan downwards for a solid floor with two free blocks above it
                for(int ry = 100; ry > 50; ry--){
                    // location is left on the last probed block even when no floor is found.
                    // error, not location, decides the result.
                    location = new Location(world, rx, ry, rz);
                    Block block = location.getBlock();
                    Block up = block.getRelative(BlockFace.UP);
                    Block upper = up.getRelative(BlockFace.UP);
                    // The floor test only excludes air and lava, so any other block type counts as
                    // a floor. Both blocks above must be neither solid nor liquid.
                    if(!block.getType().equals(Material.AIR) && !block.getType().equals(Material.LAVA) &&
                            !up.getType().isSolid() && !up.isLiquid() && !upper.getType().isSolid() && !upper.isLiquid()){
                        // Centres the player on the block and stands them one block above the
                        // floor. For example, a floor at 10, 72, 4 gives 10.5, 73, 4.5.
                        location = new Location(world, rx + 0.5, ry + 1, rz + 0.5);
                        error = false;
                        break;
                    }
                }
            }else{
                // error starts false here, and each failed check below sets it. The checks do not
                // stop early, so location is still built for a rejected column.
                error = false;
                Block block = world.getHighestBlockAt(rx, rz);
                // The top block must be solid and not liquid, so a column topped with water is
                // rejected.
                if(block.isLiquid() || !block.getType().isSolid()) error = true;
                Block up = block.getRelative(BlockFace.UP);
                Block upper = up.getRelative(BlockFace.UP);
                if(up.getType().isSolid() || up.isLiquid() || upper.getType().isSolid() || upper.isLiquid()) error = true;
                location = block.getLocation();
                // getLocation() gives the block's corner; adding 0.5, 1, 0.5 centres the player
                // one block above it.
                location.add(0.5, 1, 0.5);
            }
            // The block under the chosen spot is matched by its Material name against
            // avoid-blocks. For example, a list holding MAGMA_BLOCK rejects any spot above magma.
            if(location != null && getConfig().getStringList("avoid-blocks").contains(location.getBlock().getRelative(BlockFace.DOWN).getType().name())) error = true;
            // The border is checked once more with the final centred coordinates of the chosen
            // point.
            if(location != null && LocationUtils.isOutsideOfBorder(world, location.getX(), location.getZ())) error = true;
            // action runs once, either with the location or with null on any failure, so callers
            // must handle null.
            if(!error && location != null) action.accept(location);
            else action.accept(null);
        });
    }

    /**
     * With use-permissions off, admin actions need operator status and all other actions are
     * allowed. With it on, the admin flag is ignored: operators, holders of <plugin name>.* and
     * holders of <plugin name>.<permission> pass. For example, if the plugin were named RandomTP,
     * permission "reload" would check randomtp.reload. A null permission then only admits
     * operators and the wildcard.
     */
    public boolean hasPermission(Player player, String permission, boolean admin){
        if(!ConfigManager.getConfig().getBoolean("use-permissions")){
            if(admin) return player.isOp();
            else return true;
        }else{
            return player.isOp() || player.hasPermission(getDescription().getName().toLowerCase() + ".*") ||
                    (permission != null && player.hasPermission(getDescription().getName().toLowerCase() + "." + permission));
        }
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public CommandsManager getCommandsManager() {
        return commandsManager;
    }

    public DependenciesManager getDependenciesManager() {
        return dependenciesManager;
    }

    public MetricCount getRandomTPs() {
        return randomTPs;
    }

    public static RandomTeleportPlugin getInstance() {
        return instance;
    }
}
