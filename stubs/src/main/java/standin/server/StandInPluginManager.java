// Part of the stand-in server: the plug-in manager (org.bukkit.plugin.PluginManager). As on CraftBukkit its class
// has the field `commandMap` (plug-ins read it by reflection).
package standin.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;

/**
 * Keeps loaded plug-ins by lower-cased name together with the context that switches each on or
 * off. It registers a plug-in's commands once, on its first enabling, and records the enabling
 * order for shutdown. Events go straight to the handler lists found by reflection, and listeners
 * are never wrapped to record timings.
 */
public class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final SimpleCommandMap commandMap;
    private final Logger logger;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<Plugin, PluginContext> contexts = new LinkedHashMap<>();
    private final Set<Plugin> commandsRegistered = new LinkedHashSet<>();
    private final List<Plugin> enableOrder = new ArrayList<>();

    StandInPluginManager(StandInServer server, SimpleCommandMap commandMap, Logger logger) {
        this.server = server;
        this.commandMap = commandMap;
        this.logger = logger;
    }

    synchronized void add(Plugin plugin, PluginContext context) {
        if (plugins.containsKey(plugin.getName().toLowerCase(Locale.ENGLISH))) throw new IllegalArgumentException("Ambiguous plugin name `" + plugin.getName() + "'");
        plugins.put(plugin.getName().toLowerCase(Locale.ENGLISH), plugin);
        contexts.put(plugin, context);
    }

    @Override
    public synchronized Plugin getPlugin(String name) { return plugins.get(name.replace(' ', '_').toLowerCase(Locale.ENGLISH)); }

    @Override
    public synchronized Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    @Override
    public boolean isPluginEnabled(String name) { return isPluginEnabled(getPlugin(name)); }

    @Override
    public boolean isPluginEnabled(Plugin plugin) { return plugin != null && plugins.containsValue(plugin) && plugin.isEnabled(); }

    /** Enables the plug-ins not yet enabled, each after the ones it depends on (depend, softdepend, loadbefore). */
    void enableAll() {
        List<Plugin> pending;
        synchronized (this) { pending = new ArrayList<>(plugins.values()); }
        pending.removeIf(Plugin::isEnabled);
        List<Plugin> ordered = new ArrayList<>();
        while (!pending.isEmpty()) {
            Plugin next = null;
            for (Plugin candidate : pending) {
                if (pending.stream().noneMatch(other -> other != candidate && mustComeFirst(other, candidate))) {
                    next = candidate;
                    break;
                }
            }
            // Unlike Bukkit, which refuses to load plug-ins caught in a hard-dependency cycle,
            // this picks the first pending plug-in and goes on; a missing hard dependency does not
            // hold a plug-in back either.
            if (next == null) next = pending.get(0); // a cycle: load order decides
            pending.remove(next);
            ordered.add(next);
        }
        ordered.forEach(this::enablePlugin);
    }

    private static boolean mustComeFirst(Plugin first, Plugin then) {
        String name = first.getName();
        return then.getDescription().getDepend().contains(name) || then.getDescription().getSoftDepend().contains(name)
                || first.getDescription().getLoadBefore().contains(then.getName());
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        PluginContext context;
        synchronized (this) { context = contexts.get(plugin); }
        // A plug-in not passed to add is rejected here, where Bukkit hands any plug-in to that
        // plug-in's own loader.
        if (context == null) throw new IllegalArgumentException(plugin + " was not loaded by this server");
        registerCommands(plugin);
        server.getLogger().info("[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
        try {
            context.enabler.accept(true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
        synchronized (this) { if (plugin.isEnabled() && !enableOrder.contains(plugin)) enableOrder.add(plugin); }
    }

    private void registerCommands(Plugin plugin) {
        if (!commandsRegistered.add(plugin)) return;
        List<Command> commands = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            String name = entry.getKey();
            if (name.contains(":")) {
                logger.severe("Could not load command " + name + " for plugin " + plugin.getName() + ": Illegal Characters");
                continue;
            }
            PluginCommand command = new PluginCommand(name, plugin);
            Map<String, Object> values = entry.getValue();
            if (values.get("description") != null) command.setDescription(values.get("description").toString());
            if (values.get("usage") != null) command.setUsage(values.get("usage").toString());
            Object aliases = values.get("aliases");
            // Aliases are taken as they stand, whereas Bukkit's command parser skips, with a
            // severe log, any alias that contains a colon.
            if (aliases instanceof List<?> list) {
                List<String> names = new ArrayList<>();
                for (Object alias : list) names.add(alias.toString());
                command.setAliases(names);
            } else if (aliases != null) {
                command.setAliases(new ArrayList<>(Arrays.asList(aliases.toString())));
            }
            if (values.get("permission") != null) command.setPermission(values.get("permission").toString());
            if (values.get("permission-message") != null) command.setPermissionMessage(values.get("permission-message").toString());
            commands.add(command);
        }
        commandMap.registerAll(plugin.getDescription().getName().toLowerCase(Locale.ENGLISH), commands);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        PluginContext context;
        synchronized (this) { context = contexts.get(plugin); }
        server.getLogger().info("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
        try {
            if (context != null) context.enabler.accept(false);
            else plugin.onDisable();
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        // Unlike Bukkit, the plug-in's messaging channels are not unregistered here.
        HandlerList.unregisterAll(plugin);
        synchronized (this) { enableOrder.remove(plugin); }
    }

    @Override
    public void disablePlugins() {
        List<Plugin> order;
        synchronized (this) {
            // Disables in reverse of the enabling order, with never-enabled plug-ins last, where
            // Bukkit simply goes by reverse registration order.
            order = new ArrayList<>(enableOrder);
            for (Plugin plugin : plugins.values()) if (!order.contains(plugin)) order.add(0, plugin);
        }
        for (int i = order.size() - 1; i >= 0; i--) disablePlugin(order.get(i));
    }

    @Override
    public void callEvent(Event event) {
        if (event.isAsynchronous()) {
            if (Thread.holdsLock(this)) throw new IllegalStateException(event.getEventName() + " cannot be triggered asynchronously from inside synchronized code.");
            fireEvent(event);
        } else {
            if (!server.isPrimaryThread()) throw new IllegalStateException(event.getEventName() + " cannot be triggered asynchronously from another thread.");
            synchronized (this) { fireEvent(event); }
        }
    }

    private void fireEvent(Event event) {
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) continue;
            try {
                registration.callEvent(event);
            } catch (EventException ex) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getDescription().getFullName(), ex.getCause() != null ? ex.getCause() : ex);
            } catch (Throwable ex) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getDescription().getFullName(), ex);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        // Builds the listeners here, whereas Bukkit's plug-in loader also warns about deprecated
        // event classes and can wrap each listener to record timings.
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler eh = method.getAnnotation(EventHandler.class);
            if (eh == null || method.isBridge() || method.isSynthetic()) continue;
            Class<?> checkClass;
            if (method.getParameterTypes().length != 1 || !Event.class.isAssignableFrom(checkClass = method.getParameterTypes()[0])) {
                logger.severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> eventClass = checkClass.asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (l, event) -> {
                if (!eventClass.isAssignableFrom(event.getClass())) return;
                try {
                    method.invoke(l, event);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (Throwable t) {
                    throw new EventException(t);
                }
            };
            getEventListeners(eventClass).register(new RegisteredListener(listener, executor, eh.priority(), plugin, eh.ignoreCancelled()));
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        registerEvent(event, listener, priority, executor, plugin, false);
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + event + " while not enabled");
        getEventListeners(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
    }

    /** The HandlerList of the event class, or of the nearest superclass that declares getHandlerList(). */
    private static HandlerList getEventListeners(Class<? extends Event> type) {
        Class<?> clazz = type;
        while (clazz != null && Event.class.isAssignableFrom(clazz)) {
            try {
                Method method = clazz.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                throw new IllegalPluginAccessException("Error while registering listener for event type " + type + ": " + e);
            }
        }
        throw new IllegalPluginAccessException("Unable to find handler list for event " + type.getName() + ". Static getHandlerList method required!");
    }

    SimpleCommandMap getCommandMap() { return commandMap; }
}
