// Stand-in for the Bukkit API (org.bukkit.potion.PotionEffectType): the vanilla effects of 1.19 by legacy name and key.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class PotionEffectType implements Keyed {
    private static final Map<String, PotionEffectType> byName = new LinkedHashMap<>();
    private static final Map<NamespacedKey, PotionEffectType> byKey = new LinkedHashMap<>();

    public static final PotionEffectType SPEED = vanilla(1, "SPEED", "speed");
    public static final PotionEffectType SLOW = vanilla(2, "SLOW", "slowness");
    public static final PotionEffectType FAST_DIGGING = vanilla(3, "FAST_DIGGING", "haste");
    public static final PotionEffectType SLOW_DIGGING = vanilla(4, "SLOW_DIGGING", "mining_fatigue");
    public static final PotionEffectType INCREASE_DAMAGE = vanilla(5, "INCREASE_DAMAGE", "strength");
    public static final PotionEffectType HEAL = vanilla(6, "HEAL", "instant_health");
    public static final PotionEffectType HARM = vanilla(7, "HARM", "instant_damage");
    public static final PotionEffectType JUMP = vanilla(8, "JUMP", "jump_boost");
    public static final PotionEffectType CONFUSION = vanilla(9, "CONFUSION", "nausea");
    public static final PotionEffectType REGENERATION = vanilla(10, "REGENERATION", "regeneration");
    public static final PotionEffectType DAMAGE_RESISTANCE = vanilla(11, "DAMAGE_RESISTANCE", "resistance");
    public static final PotionEffectType FIRE_RESISTANCE = vanilla(12, "FIRE_RESISTANCE", "fire_resistance");
    public static final PotionEffectType WATER_BREATHING = vanilla(13, "WATER_BREATHING", "water_breathing");
    public static final PotionEffectType INVISIBILITY = vanilla(14, "INVISIBILITY", "invisibility");
    public static final PotionEffectType BLINDNESS = vanilla(15, "BLINDNESS", "blindness");
    public static final PotionEffectType NIGHT_VISION = vanilla(16, "NIGHT_VISION", "night_vision");
    public static final PotionEffectType HUNGER = vanilla(17, "HUNGER", "hunger");
    public static final PotionEffectType WEAKNESS = vanilla(18, "WEAKNESS", "weakness");
    public static final PotionEffectType POISON = vanilla(19, "POISON", "poison");
    public static final PotionEffectType WITHER = vanilla(20, "WITHER", "wither");
    public static final PotionEffectType HEALTH_BOOST = vanilla(21, "HEALTH_BOOST", "health_boost");
    public static final PotionEffectType ABSORPTION = vanilla(22, "ABSORPTION", "absorption");
    public static final PotionEffectType SATURATION = vanilla(23, "SATURATION", "saturation");
    public static final PotionEffectType GLOWING = vanilla(24, "GLOWING", "glowing");
    public static final PotionEffectType LEVITATION = vanilla(25, "LEVITATION", "levitation");
    public static final PotionEffectType LUCK = vanilla(26, "LUCK", "luck");
    public static final PotionEffectType UNLUCK = vanilla(27, "UNLUCK", "unluck");
    public static final PotionEffectType SLOW_FALLING = vanilla(28, "SLOW_FALLING", "slow_falling");
    public static final PotionEffectType CONDUIT_POWER = vanilla(29, "CONDUIT_POWER", "conduit_power");
    public static final PotionEffectType DOLPHINS_GRACE = vanilla(30, "DOLPHINS_GRACE", "dolphins_grace");
    public static final PotionEffectType BAD_OMEN = vanilla(31, "BAD_OMEN", "bad_omen");
    public static final PotionEffectType HERO_OF_THE_VILLAGE = vanilla(32, "HERO_OF_THE_VILLAGE", "hero_of_the_village");
    public static final PotionEffectType DARKNESS = vanilla(33, "DARKNESS", "darkness");

    private final int id;
    private final NamespacedKey key;

    protected PotionEffectType(int id, NamespacedKey key) {
        this.id = id;
        this.key = key;
    }

    /**
     * The lookup maps are filled with these fixed names as this class loads, whereas in Bukkit the
     * server registers the types.
     */
    private static PotionEffectType vanilla(int id, String name, String key) {
        PotionEffectType type = new PotionEffectType(id, NamespacedKey.minecraft(key)) {
            @Override public String getName() { return name; }
        };
        byName.put(name, type);
        byKey.put(type.getKey(), type);
        return type;
    }

    @Deprecated
    public int getId() { return id; }

    @Override
    public NamespacedKey getKey() { return key; }

    public abstract String getName();

    @Override
    public String toString() { return "PotionEffectType[" + id + ", " + getName() + "]"; }

    public static PotionEffectType getByKey(NamespacedKey key) { return byKey.get(key); }

    /**
     * A null name gives null in this stub, unlike Bukkit, which throws IllegalArgumentException.
     */
    public static PotionEffectType getByName(String name) { return name == null ? null : byName.get(name.toUpperCase(Locale.ROOT)); }

    public static PotionEffectType[] values() { return byName.values().toArray(new PotionEffectType[0]); }
}
