// Stand-in for the Bukkit API (org.bukkit.event.HandlerList): the listeners of one event type, by priority.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> allLists = new ArrayList<>();

    private final EnumMap<EventPriority, List<RegisteredListener>> handlerSlots = new EnumMap<>(EventPriority.class);
    private volatile RegisteredListener[] handlers;

    public HandlerList() {
        for (EventPriority priority : EventPriority.values()) handlerSlots.put(priority, new ArrayList<>());
        synchronized (allLists) { allLists.add(this); }
    }

    public static void unregisterAll() {
        synchronized (allLists) {
            for (HandlerList h : allLists) {
                synchronized (h) {
                    for (List<RegisteredListener> list : h.handlerSlots.values()) list.clear();
                    h.handlers = null;
                }
            }
        }
    }

    public static void unregisterAll(Plugin plugin) {
        synchronized (allLists) { for (HandlerList h : allLists) h.unregister(plugin); }
    }

    public static void unregisterAll(Listener listener) {
        synchronized (allLists) { for (HandlerList h : allLists) h.unregister(listener); }
    }

    public synchronized void register(RegisteredListener listener) {
        if (handlerSlots.get(listener.getPriority()).contains(listener)) throw new IllegalStateException("This listener is already registered to priority " + listener.getPriority());
        handlers = null;
        handlerSlots.get(listener.getPriority()).add(listener);
    }

    public void registerAll(java.util.Collection<RegisteredListener> listeners) {
        for (RegisteredListener listener : listeners) register(listener);
    }

    public synchronized void unregister(RegisteredListener listener) {
        if (handlerSlots.get(listener.getPriority()).remove(listener)) handlers = null;
    }

    public synchronized void unregister(Plugin plugin) {
        boolean changed = false;
        for (List<RegisteredListener> list : handlerSlots.values()) changed |= list.removeIf(l -> l.getPlugin().equals(plugin));
        if (changed) handlers = null;
    }

    public synchronized void unregister(Listener listener) {
        boolean changed = false;
        for (List<RegisteredListener> list : handlerSlots.values()) changed |= list.removeIf(l -> l.getListener().equals(listener));
        if (changed) handlers = null;
    }

    public synchronized void bake() {
        if (handlers != null) return;
        List<RegisteredListener> entries = new ArrayList<>();
        for (Map.Entry<EventPriority, List<RegisteredListener>> entry : handlerSlots.entrySet()) entries.addAll(entry.getValue());
        handlers = entries.toArray(new RegisteredListener[0]);
    }

    public RegisteredListener[] getRegisteredListeners() {
        RegisteredListener[] handlers;
        while ((handlers = this.handlers) == null) bake();
        return handlers;
    }
}
