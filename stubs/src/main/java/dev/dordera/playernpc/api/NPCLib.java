// Stand-in for the PlayerNPC library (dev.dordera.playernpc.api.NPCLib): registered plug-ins and their global NPCs, kept by id "namespace:id".
package dev.dordera.playernpc.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public class NPCLib {

    private static NPCLib instance;

    private final Map<String, PluginManager> plugins = new LinkedHashMap<>();
    private final Registry<NPC.Global> globalNPCs = new Registry<>();

    private NPCLib() {
    }

    public static NPCLib getInstance() {
        if (instance == null) instance = new NPCLib();
        return instance;
    }

    /** Forgets every plug-in, NPC and loaded skin (the PlayerNPC plug-in calls it when it is disabled). */
    public static void reset() {
        if (instance != null) new ArrayList<>(instance.globalNPCs.values()).forEach(instance::removeGlobalNPC);
        instance = null;
        NPC.Skin.Custom.forgetAll();
        NPC.Skin.MineSkin.forgetAll();
    }

    public PluginManager registerPlugin(Plugin plugin) {
        Objects.requireNonNull(plugin, "plugin");
        return plugins.computeIfAbsent(plugin.getName(), k -> new PluginManager(plugin));
    }

    /** Removes the plug-in's global NPCs and unloads its custom skins (their files stay). */
    public void unregisterPlugin(Plugin plugin) {
        PluginManager manager = plugins.remove(plugin.getName());
        if (manager == null) return;
        new ArrayList<>(globalNPCs.values()).stream().filter(npc -> npc.getID().getNamespace().equals(manager.getNamespace())).forEach(this::removeGlobalNPC);
        NPC.Skin.Custom.forget(manager.getNamespace());
    }

    public boolean isRegistered(Plugin plugin) {
        return plugins.containsKey(plugin.getName());
    }

    public PluginManager getPluginManager(Plugin plugin) {
        return plugins.get(plugin.getName());
    }

    PluginManager requireRegistered(Plugin plugin) {
        PluginManager manager = plugins.get(plugin.getName());
        if (manager == null) throw new IllegalStateException("Plugin " + plugin.getName() + " is not registered in NPCLib");
        return manager;
    }

    public NPC.Global generateGlobalNPC(Plugin plugin, String id, Location location) {
        requireRegistered(plugin);
        Objects.requireNonNull(location, "location");
        Objects.requireNonNull(location.getWorld(), "location's world");
        Registry.ID registryID = Registry.ID.of(plugin, id);
        if (globalNPCs.contains(registryID)) throw new IllegalArgumentException("Global NPC " + registryID.getFullID() + " already exists");
        NPC.Global npc = new NPC.Global(plugin, registryID, location);
        globalNPCs.set(registryID, npc);
        return npc;
    }

    public NPC.Global getGlobalNPC(Plugin plugin, String id) {
        if (!Registry.ID.isSimpleValid(id)) return null;
        return globalNPCs.get(Registry.ID.of(plugin, id));
    }

    public NPC.Global getGlobalNPC(String fullID) {
        if (!Registry.ID.isFullValid(fullID)) return null;
        return globalNPCs.get(Registry.ID.ofFull(fullID));
    }

    public boolean hasGlobalNPC(String fullID) {
        return getGlobalNPC(fullID) != null;
    }

    public void removeGlobalNPC(NPC.Global npc) {
        if (npc == null) return;
        if (globalNPCs.get(npc.getID()) == npc) globalNPCs.remove(npc.getID());
        npc.destroy();
    }

    public Set<NPC.Global> getAllGlobalNPCs() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(globalNPCs.values()));
    }

    /** What NPCLib keeps for each registered plug-in. */
    public static class PluginManager {

        private final Plugin plugin;
        private final String namespace;
        private int ticksUntilTabListHide = 10;

        private PluginManager(Plugin plugin) {
            this.plugin = plugin;
            this.namespace = Registry.ID.namespaceOf(plugin);
        }

        public Plugin getPlugin() {
            return plugin;
        }

        public String getNamespace() {
            return namespace;
        }

        public void setTicksUntilTabListHide(int ticks) {
            if (ticks < 1) throw new IllegalArgumentException("Ticks until tab list hide must be at least 1");
            this.ticksUntilTabListHide = ticks;
        }
    }

    /** Values kept by id "namespace:id". */
    public static class Registry<T> {

        private final Map<ID, T> values = new LinkedHashMap<>();

        public void set(ID id, T value) {
            values.put(id, value);
        }

        public T get(ID id) {
            return values.get(id);
        }

        public boolean contains(ID id) {
            return values.containsKey(id);
        }

        public T remove(ID id) {
            return values.remove(id);
        }

        public Collection<T> values() {
            return values.values();
        }

        public Set<ID> ids() {
            return values.keySet();
        }

        /** An id "namespace:simple"; both parts lower case letters, digits, '_', '-' or '.'. */
        public static final class ID {

            private static final Pattern PART = Pattern.compile("[a-z0-9_.\\-]+");

            private final String namespace;
            private final String simpleID;

            private ID(String namespace, String simpleID) {
                this.namespace = namespace;
                this.simpleID = simpleID;
            }

            static String namespaceOf(Plugin plugin) {
                String namespace = plugin.getName().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.\\-]", "_");
                if (!isSimpleValid(namespace)) throw new IllegalArgumentException("Plugin name " + plugin.getName() + " can not be a namespace");
                return namespace;
            }

            public static boolean isSimpleValid(String simpleID) {
                return simpleID != null && PART.matcher(simpleID.toLowerCase(Locale.ROOT)).matches();
            }

            public static boolean isFullValid(String fullID) {
                if (fullID == null) return false;
                int colon = fullID.indexOf(':');
                return colon > 0 && isSimpleValid(fullID.substring(0, colon)) && isSimpleValid(fullID.substring(colon + 1));
            }

            public static ID of(String namespace, String simpleID) {
                if (!isSimpleValid(namespace)) throw new IllegalArgumentException("Invalid namespace: " + namespace);
                if (!isSimpleValid(simpleID)) throw new IllegalArgumentException("Invalid id: " + simpleID);
                return new ID(namespace.toLowerCase(Locale.ROOT), simpleID.toLowerCase(Locale.ROOT));
            }

            public static ID of(Plugin plugin, String simpleID) {
                return of(namespaceOf(plugin), simpleID);
            }

            public static ID ofFull(String fullID) {
                if (!isFullValid(fullID)) throw new IllegalArgumentException("Invalid full id: " + fullID);
                int colon = fullID.indexOf(':');
                return of(fullID.substring(0, colon), fullID.substring(colon + 1));
            }

            public String getNamespace() {
                return namespace;
            }

            public String getSimpleID() {
                return simpleID;
            }

            public String getFullID() {
                return namespace + ":" + simpleID;
            }

            @Override
            public boolean equals(Object o) {
                return o instanceof ID id && id.namespace.equals(namespace) && id.simpleID.equals(simpleID);
            }

            @Override
            public int hashCode() {
                return Objects.hash(namespace, simpleID);
            }

            @Override
            public String toString() {
                return getFullID();
            }
        }
    }
}
