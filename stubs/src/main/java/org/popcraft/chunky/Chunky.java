// Stand-in for Chunky (org.popcraft.chunky.Chunky): the running Chunky, holding one generation task per world.
package org.popcraft.chunky;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;
import org.popcraft.chunky.api.ChunkyAPI;
import org.popcraft.chunky.api.event.task.GenerationCompleteEvent;
import org.popcraft.chunky.api.event.task.GenerationProgressEvent;

public class Chunky {

    private final Plugin plugin;
    private final int chunksPerTick;
    private final Map<String, GenerationTask> tasks = new LinkedHashMap<>();
    private final List<Consumer<GenerationProgressEvent>> progressListeners = new ArrayList<>();
    private final List<Consumer<GenerationCompleteEvent>> completeListeners = new ArrayList<>();
    private final ChunkyAPI api = new Api();

    public Chunky(Plugin plugin, int chunksPerTick) {
        this.plugin = plugin;
        this.chunksPerTick = Math.max(1, chunksPerTick);
    }

    public ChunkyAPI getApi() {
        return api;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public int getChunksPerTick() {
        return chunksPerTick;
    }

    public GenerationTask getTask(String world) {
        return world == null ? null : tasks.get(world.toLowerCase(Locale.ROOT));
    }

    /** Stops every task (Chunky being disabled). */
    public void stop() {
        tasks.values().forEach(GenerationTask::pause);
        tasks.clear();
    }

    void progress(GenerationProgressEvent event) {
        new ArrayList<>(progressListeners).forEach(l -> l.accept(event));
    }

    void complete(GenerationTask task) {
        tasks.remove(task.getWorld().getName().toLowerCase(Locale.ROOT));
        GenerationCompleteEvent event = new GenerationCompleteEvent(task.getWorld().getName());
        new ArrayList<>(completeListeners).forEach(l -> l.accept(event));
    }

    private class Api implements ChunkyAPI {

        @Override
        public boolean isRunning(String world) {
            GenerationTask task = getTask(world);
            return task != null && task.isRunning();
        }

        @Override
        public boolean startTask(String worldName, String shape, double centerX, double centerZ, double radiusX, double radiusZ, String pattern) {
            World world = worldName == null ? null : Bukkit.getWorld(worldName);
            if (world == null || getTask(world.getName()) != null) return false;
            GenerationTask task = GenerationTask.create(Chunky.this, world, shape, centerX, centerZ, radiusX, radiusZ, pattern);
            if (task == null) return false;
            tasks.put(world.getName().toLowerCase(Locale.ROOT), task);
            task.resume();
            return true;
        }

        @Override
        public boolean pauseTask(String world) {
            GenerationTask task = getTask(world);
            if (task == null || !task.isRunning()) return false;
            task.pause();
            return true;
        }

        @Override
        public boolean continueTask(String world) {
            GenerationTask task = getTask(world);
            if (task == null || task.isRunning()) return false;
            task.resume();
            return true;
        }

        @Override
        public boolean cancelTask(String world) {
            GenerationTask task = getTask(world);
            if (task == null) return false;
            task.pause();
            tasks.remove(task.getWorld().getName().toLowerCase(Locale.ROOT));
            return true;
        }

        @Override
        public void onGenerationProgress(Consumer<GenerationProgressEvent> listener) {
            progressListeners.add(listener);
        }

        @Override
        public void onGenerationComplete(Consumer<GenerationCompleteEvent> listener) {
            completeListeners.add(listener);
        }
    }
}
