// Part of the stand-in server: the services manager (org.bukkit.plugin.ServicesManager).
package standin.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

/**
 * Keeps each service's providers in a list ordered from highest to lowest priority, with a
 * newcomer placed after those of equal priority, so getRegistration and load return the first.
 */
public class StandInServicesManager implements ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new LinkedHashMap<>();

    @Override
    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> registered = providers.computeIfAbsent(service, k -> new ArrayList<>());
        RegisteredServiceProvider<T> registration = new RegisteredServiceProvider<>(provider, priority, plugin);
        int position = 0;
        while (position < registered.size() && registered.get(position).getPriority().ordinal() >= priority.ordinal()) position++;
        registered.add(position, registration);
    }

    @Override
    public synchronized void unregisterAll(Plugin plugin) {
        providers.values().forEach(list -> list.removeIf(r -> r.getPlugin().equals(plugin)));
        providers.values().removeIf(List::isEmpty);
    }

    @Override
    public synchronized void unregister(Class<?> service, Object provider) {
        List<RegisteredServiceProvider<?>> list = providers.get(service);
        if (list != null) list.removeIf(r -> r.getProvider() == provider);
        providers.values().removeIf(List::isEmpty);
    }

    @Override
    public synchronized void unregister(Object provider) {
        providers.values().forEach(list -> list.removeIf(r -> r.getProvider() == provider));
        providers.values().removeIf(List::isEmpty);
    }

    @Override
    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> registration = getRegistration(service);
        return registration == null ? null : registration.getProvider();
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> list = providers.get(service);
        return list == null || list.isEmpty() ? null : (RegisteredServiceProvider<T>) list.get(0);
    }

    @Override
    public synchronized List<RegisteredServiceProvider<?>> getRegistrations(Plugin plugin) {
        List<RegisteredServiceProvider<?>> result = new ArrayList<>();
        providers.values().forEach(list -> list.stream().filter(r -> r.getPlugin().equals(plugin)).forEach(result::add));
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> Collection<RegisteredServiceProvider<T>> getRegistrations(Class<T> service) {
        List<RegisteredServiceProvider<T>> result = new ArrayList<>();
        List<RegisteredServiceProvider<?>> list = providers.get(service);
        if (list != null) list.forEach(r -> result.add((RegisteredServiceProvider<T>) r));
        return result;
    }

    @Override
    public synchronized Collection<Class<?>> getKnownServices() { return new ArrayList<>(providers.keySet()); }

    @Override
    public synchronized <T> boolean isProvidedFor(Class<T> service) { return getRegistration(service) != null; }
}
