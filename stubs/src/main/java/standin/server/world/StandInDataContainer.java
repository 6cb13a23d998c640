// Part of the stand-in server: a PersistentDataContainer kept in memory (signs' data; usable by item metas too).
package standin.server.world;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Values are held in the primitive form that each type's toPrimitive gives, in a synchronized
 * insertion-ordered map, and get turns them back with fromPrimitive; the server's container
 * instead converts them into NBT tags, so getKeys here also lists keys in the order they were
 * first set.
 */
public class StandInDataContainer implements PersistentDataContainer {
    private static final PersistentDataAdapterContext CONTEXT = new PersistentDataAdapterContext() { };
    private final Map<NamespacedKey, Object> values = Collections.synchronizedMap(new LinkedHashMap<>());

    @Override
    public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
        if (key == null || type == null || value == null) throw new IllegalArgumentException("The key, type and value must not be null");
        values.put(key, type.toPrimitive(value, CONTEXT));
    }

    @Override
    public <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type) {
        Object value = values.get(key);
        return value != null && type.getPrimitiveType().isInstance(value);
    }

    @Override
    public <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
        Object value = values.get(key);
        if (value == null) return null;
        if (!type.getPrimitiveType().isInstance(value))
            throw new IllegalArgumentException("The found tag instance (" + value.getClass().getSimpleName() + ") cannot store " + type.getPrimitiveType().getSimpleName());
        return type.fromPrimitive(type.getPrimitiveType().cast(value), CONTEXT);
    }

    @Override
    public <T, Z> Z getOrDefault(NamespacedKey key, PersistentDataType<T, Z> type, Z defaultValue) {
        Z value = has(key, type) ? get(key, type) : null;
        return value != null ? value : defaultValue;
    }

    @Override
    public Set<NamespacedKey> getKeys() {
        synchronized (values) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(values.keySet()));
        }
    }

    @Override public void remove(NamespacedKey key) { values.remove(key); }
    @Override public boolean isEmpty() { return values.isEmpty(); }

    /** An independent copy (block states take one from the world and write one back on update). */
    public StandInDataContainer copy() {
        StandInDataContainer copy = new StandInDataContainer();
        synchronized (values) {
            copy.values.putAll(values);
        }
        return copy;
    }

    @Override
    public boolean equals(Object obj) { return obj instanceof StandInDataContainer && values.equals(((StandInDataContainer) obj).values); }

    @Override
    public int hashCode() { return values.hashCode(); }

    @Override
    public String toString() { return values.toString(); }
}
