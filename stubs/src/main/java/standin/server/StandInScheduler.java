// Part of the stand-in server: the tick scheduler (org.bukkit.scheduler.BukkitScheduler). Time moves only by tick(n):
// each tick runs the tasks due in it in order (by due tick, then by creation); asynchronous ones run on a pool
// thread and the tick waits for each before going on, so runs are deterministic. Tasks may be scheduled from any
// thread; a delay below 1 means the next tick.
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Keeps pending tasks in an id-keyed map guarded by the scheduler's own lock, with ids from 1 and
 * a concurrent set of the ids mid-run. A one-shot task leaves the map when its tick takes it up,
 * while a repeating one is rescheduled before it runs. Shutdown cancels and drops every task and
 * interrupts the pool.
 */
public class StandInScheduler implements BukkitScheduler {
    /** How long a tick waits for one asynchronous run before it goes on without it. */
    private static final long ASYNC_WAIT_SECONDS = 20;

    private final Logger logger;
    private final AtomicInteger ids = new AtomicInteger(1);
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private final Set<Integer> running = ConcurrentHashMap.newKeySet();
    private final AtomicInteger threads = new AtomicInteger(1);
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "StandIn Scheduler Thread - " + threads.getAndIncrement());
        t.setDaemon(true);
        return t;
    });
    private volatile long currentTick;

    StandInScheduler(Logger logger) { this.logger = logger; }

    public long getCurrentTick() { return currentTick; }

    public final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final boolean sync;
        private final long period;
        private volatile long nextRun;
        private volatile boolean cancelled;

        private Task(Plugin owner, Runnable runnable, boolean sync, long nextRun, long period) {
            this.id = ids.getAndIncrement();
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isSync() { return sync; }
        @Override public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
            synchronized (StandInScheduler.this) { tasks.remove(id); }
        }

        @Override public String toString() { return "Task #" + id + " of " + owner.getName() + (sync ? "" : " (async)") + " due at tick " + nextRun; }
    }

    private Task schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (runnable == null) throw new IllegalArgumentException("Task cannot be null");
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        if (period == 0) period = 1;
        else if (period < -1) period = -1;
        synchronized (this) {
            Task task = new Task(plugin, runnable, sync, currentTick + Math.max(1, delay), period);
            tasks.put(task.id, task);
            return task;
        }
    }

    /** Advances one tick: runs every task due in it. */
    void tick() {
        List<Task> due;
        synchronized (this) {
            currentTick++;
            due = new ArrayList<>();
            for (Task task : tasks.values()) if (task.nextRun <= currentTick) due.add(task);
        }
        due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
        for (Task task : due) {
            synchronized (this) {
                if (task.cancelled || !tasks.containsKey(task.id)) continue;
                if (task.period > 0) task.nextRun = currentTick + task.period;
                else tasks.remove(task.id);
            }
            if (task.sync) {
                run(task);
            } else {
                Future<?> future = pool.submit(() -> run(task));
                try {
                    future.get(ASYNC_WAIT_SECONDS, TimeUnit.SECONDS);
                } catch (TimeoutException e) {
                    logger.warning(task + " is still running after " + ASYNC_WAIT_SECONDS + " s; the tick goes on without it.");
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Failed to run " + task, e);
                }
            }
        }
    }

    private void run(Task task) {
        running.add(task.id);
        try {
            task.runnable.run();
        } catch (Throwable t) {
            logger.log(Level.WARNING, "Task #" + task.id + " for " + task.owner.getDescription().getFullName() + " generated an exception", t);
        } finally {
            running.remove(task.id);
        }
    }

    void shutdown() {
        synchronized (this) {
            for (Task task : new ArrayList<>(tasks.values())) task.cancelled = true;
            tasks.clear();
        }
        pool.shutdownNow();
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, true, delay, -1).id; }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) { return scheduleSyncDelayedTask(plugin, task, 0); }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, true, delay, period).id; }

    @Override
    public void cancelTask(int taskId) {
        Task task;
        synchronized (this) { task = tasks.get(taskId); }
        if (task != null) task.cancel();
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        List<Task> owned = new ArrayList<>();
        synchronized (this) { for (Task task : tasks.values()) if (task.owner.equals(plugin)) owned.add(task); }
        owned.forEach(Task::cancel);
    }

    @Override public boolean isCurrentlyRunning(int taskId) { return running.contains(taskId); }
    @Override public synchronized boolean isQueued(int taskId) { return tasks.containsKey(taskId); }
    @Override public synchronized List<BukkitTask> getPendingTasks() { return new ArrayList<>(tasks.values()); }
    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, true, 0, -1); }
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, false, 0, -1); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, true, delay, -1); }
    @Override public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, false, delay, -1); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, true, delay, period); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, false, delay, period); }
}
