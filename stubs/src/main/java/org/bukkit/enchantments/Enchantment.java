// Stand-in for the Bukkit API (org.bukkit.enchantments.Enchantment): a few vanilla enchantments by key and legacy name.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    private static final Map<NamespacedKey, Enchantment> byKey = new LinkedHashMap<>();
    private static final Map<String, Enchantment> byName = new LinkedHashMap<>();

    /**
     * Only these eight enchantments exist here, so getByKey, getByName and values know nothing of
     * the other vanilla enchantments Bukkit has, such as fire_aspect, and return null or leave
     * them out.
     */
    public static final Enchantment PROTECTION_ENVIRONMENTAL = vanilla("protection", "PROTECTION_ENVIRONMENTAL", 4);
    public static final Enchantment DAMAGE_ALL = vanilla("sharpness", "DAMAGE_ALL", 5);
    public static final Enchantment DIG_SPEED = vanilla("efficiency", "DIG_SPEED", 5);
    public static final Enchantment SILK_TOUCH = vanilla("silk_touch", "SILK_TOUCH", 1);
    public static final Enchantment DURABILITY = vanilla("unbreaking", "DURABILITY", 3);
    public static final Enchantment LOOT_BONUS_BLOCKS = vanilla("fortune", "LOOT_BONUS_BLOCKS", 3);
    public static final Enchantment ARROW_INFINITE = vanilla("infinity", "ARROW_INFINITE", 1);
    public static final Enchantment MENDING = vanilla("mending", "MENDING", 1);

    private final NamespacedKey key;

    public Enchantment(NamespacedKey key) { this.key = key; }

    private static Enchantment vanilla(String key, String name, int maxLevel) {
        Enchantment enchantment = new Enchantment(NamespacedKey.minecraft(key)) {
            @Override public String getName() { return name; }
            @Override public int getMaxLevel() { return maxLevel; }
            @Override public int getStartLevel() { return 1; }
        };
        byKey.put(enchantment.getKey(), enchantment);
        byName.put(name, enchantment);
        return enchantment;
    }

    @Override
    public NamespacedKey getKey() { return key; }

    @Deprecated
    public abstract String getName();

    public abstract int getMaxLevel();

    public abstract int getStartLevel();

    @Override
    public String toString() { return "Enchantment[" + key + ", " + getName() + "]"; }

    public static Enchantment getByKey(NamespacedKey key) { return byKey.get(key); }

    @Deprecated
    public static Enchantment getByName(String name) { return name == null ? null : byName.get(name.toUpperCase(Locale.ROOT)); }

    public static Enchantment[] values() { return byKey.values().toArray(new Enchantment[0]); }
}
