/*
 * Drives Chunky pre-generation over a world's teleport area and mirrors its progress on one boss
 * bar per world, keyed "progress_" plus the world name. load() must run first, because it creates
 * the cancelled set and the API handle and subscribes to progress and completion events. The bar
 * colour doubles as state: yellow while generating, green when done, red when paused. A removal
 * task checks the colour after 60 ticks, so a bar that changed state in the meantime is kept.
 * command() toggles between pausing and starting or resuming generation.
 */
package dev.dordera.randomtp.integration.integrations;

import com.mojang.datafixers.util.Pair;

import dev.dordera.randomtp.integration.PluginIntegration;
import dev.dordera.randomtp.messages.MessagesManager;
import dev.dordera.randomtp.teleportation.WorldOptions;
import dev.dordera.randomtp.utils.ColorUtils;
import dev.dordera.randomtp.utils.MathUtils;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.popcraft.chunky.ChunkyProvider;
import org.popcraft.chunky.api.ChunkyAPI;

public class Chunky extends PluginIntegration {

    /**
     * Worlds whose generation was paused through command(). Completion events for these worlds are
     * ignored until startGenerate removes them from the set.
     */
    private Set<World> cancelled;
    private ChunkyAPI chunkyAPI;

    public Chunky(Plugin plugin) {
        super(plugin);
    }

    @Override
    protected void load() {
        cancelled = new HashSet<>();
        chunkyAPI = ChunkyProvider.get().getApi();
        chunkyAPI.onGenerationProgress(event -> {
            World world = Bukkit.getWorld(event.world());
            if(world == null) return;
            WorldOptions worldOptions = WorldOptions.of(world);
            if(worldOptions == null) return;
            BossBar bossBar = getBossBar(worldOptions);
            // Chunky reports progress as a percentage, while a boss bar takes 0 to 1. For example,
            // 42.5 becomes 0.425.
            bossBar.setProgress(event.progress() / 100f);
            bossBar.setTitle(MessagesManager.Message.CHUNKY_PROGRESS_PROCESS.getValue().replaceAll("\\{world}", ColorUtils.color(worldOptions.getAlias())).replaceAll("\\{progress}", MathUtils.getFormat(event.progress())));
            bossBar.setColor(BarColor.YELLOW);
        });
        chunkyAPI.onGenerationComplete(event -> {
            World world = Bukkit.getWorld(event.world());
            if(world == null) return;
            // A world that was paused from command() gets no green completion bar, which leaves
            // its red cancelled bar in place.
            if(cancelled.contains(world)) return;
            WorldOptions worldOptions = WorldOptions.of(world);
            if(worldOptions == null) return;
            BossBar bossBar = getBossBar(worldOptions);
            bossBar.setProgress(1.00);
            bossBar.setTitle(MessagesManager.Message.CHUNKY_PROGRESS_COMPLETE.getValue().replaceAll("\\{world}", ColorUtils.color(worldOptions.getAlias())));
            bossBar.setColor(BarColor.GREEN);
            NamespacedKey namespacedKey = getNamespacedKey(world);
            Bukkit.getScheduler().runTaskLater(getPlugin(), () -> {
                // The bar is removed only if it is still green. If generation restarted within the
                // 60 ticks, progress events have already turned it yellow, and it survives.
                if(bossBar.getColor().equals(BarColor.GREEN)){
                    bossBar.removeAll();
                    Bukkit.removeBossBar(namespacedKey);
                }
            }, 60L);
        });
    }

    @Override
    protected void unload() {
        // Removes every world's progress bar from its viewers and from the server's keyed
        // registry, whether or not generation was running.
        for (World world : Bukkit.getWorlds()){
            NamespacedKey namespacedKey = getNamespacedKey(world);
            BossBar result = Bukkit.getBossBar(namespacedKey);
            if(result == null) continue;
            result.removeAll();
            Bukkit.removeBossBar(namespacedKey);
        }
    }

    /**
     * Chooses its action from whether a pause succeeds. If pauseTask returns true, the world is
     * marked cancelled and the bar turns red. Otherwise generation is started or continued, and a
     * player sender is added as a viewer of the bar.
     */
    public void command(CommandSender sender, WorldOptions worldOptions){
        BossBar bossBar = getBossBar(worldOptions);
        if(stopGenerate(worldOptions)){
            if(!cancelled.contains(worldOptions.getWorld())) cancelled.add(worldOptions.getWorld());
            MessagesManager.Message.CHUNKY_GENERATION_PAUSE.sendMessage(sender, Pair.of("world", ColorUtils.color(worldOptions.getAlias())));
            bossBar.setColor(BarColor.RED);
            bossBar.setTitle(MessagesManager.Message.CHUNKY_PROGRESS_CANCELLED.getValue().replaceAll("\\{world}", ColorUtils.color(worldOptions.getAlias())));
            NamespacedKey namespacedKey = getNamespacedKey(worldOptions.getWorld());
            Bukkit.getScheduler().runTaskLater(getPlugin(), () -> {
                if(bossBar.getColor().equals(BarColor.RED)){
                    bossBar.removeAll();
                    Bukkit.removeBossBar(namespacedKey);
                }
            }, 60L);
        }else{
            startGenerate(worldOptions);
            MessagesManager.Message.CHUNKY_GENERATION_RESUME.sendMessage(sender, Pair.of("world", ColorUtils.color(worldOptions.getAlias())));
            if(sender instanceof Player) bossBar.addPlayer((Player) sender);
        }
    }

    public boolean startGenerate(WorldOptions worldOptions){
        if(cancelled.contains(worldOptions.getWorld())) cancelled.remove(worldOptions.getWorld());
        // If Chunky can continue an existing task for this world, that task is used, no new task
        // starts, and the method returns false.
        if(chunkyAPI.continueTask(worldOptions.getWorld().getName())) return false;
        // The area is a square shape centred between the bounds, with a separate radius per axis.
        // For example, minX -1000 and maxX 3000 give centreX 1000 and radiusX 2000.
        double centerX = (worldOptions.getMaxX() + worldOptions.getMinX())/2;
        double centerZ = (worldOptions.getMaxZ() + worldOptions.getMinZ())/2;
        double radiusX = worldOptions.getMaxX() - centerX;
        double radiusZ = worldOptions.getMaxZ() - centerZ;
        return chunkyAPI.startTask(worldOptions.getWorld().getName(), "square", centerX, centerZ, radiusX, radiusZ, "spiral");
    }

    /**
     * Returns the bar already registered under this world's key. If there is none, a new white bar
     * is created with the loading title.
     */
    public BossBar getBossBar(WorldOptions worldOptions){
        NamespacedKey namespacedKey = getNamespacedKey(worldOptions.getWorld());
        BossBar result = Bukkit.getBossBar(namespacedKey);
        if(result != null) return result;
        return Bukkit.createBossBar(namespacedKey, MessagesManager.Message.CHUNKY_PROGRESS_LOADING.getValue().replaceAll("\\{world}", ColorUtils.color(worldOptions.getAlias())), BarColor.WHITE, BarStyle.SOLID);
    }

    public NamespacedKey getNamespacedKey(World world){
        return new NamespacedKey(getPlugin(), "progress_" + world.getName());
    }

    public boolean stopGenerate(WorldOptions worldOptions){
        return chunkyAPI.pauseTask(worldOptions.getWorld().getName());
    }

    public ChunkyAPI getChunkyAPI() { return chunkyAPI; }
}
