// Stand-in for Mojang's authlib (com.mojang.authlib.properties.PropertyMap): properties of a profile, several per name.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {

    private final Map<String, List<Property>> properties = new LinkedHashMap<>();

    public boolean put(String name, Property property) {
        return properties.computeIfAbsent(name, k -> new ArrayList<>()).add(property);
    }

    public Collection<Property> get(String name) {
        // Read-only here, unlike Guava's Multimap.get, whose collection is a live view that can be
        // changed.
        return Collections.unmodifiableList(properties.getOrDefault(name, List.of()));
    }

    public boolean containsKey(String name) {
        return properties.containsKey(name);
    }

    public Collection<Property> removeAll(String name) {
        List<Property> removed = properties.remove(name);
        return removed == null ? List.of() : removed;
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
