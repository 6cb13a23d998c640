// Stand-in for the Bukkit API (org.bukkit.potion.PotionData).
package org.bukkit.potion;

import java.util.Objects;

public final class PotionData {
    private final PotionType type;
    private final boolean extended;
    private final boolean upgraded;

    public PotionData(PotionType type, boolean extended, boolean upgraded) {
        if (type == null) throw new IllegalArgumentException("Potion Type must not be null");
        // Bukkit also rejects extended or upgraded data for a type that cannot be extended or
        // upgraded; this stub checks neither.
        if (upgraded && extended) throw new IllegalArgumentException("Potion cannot be both extended and upgraded");
        this.type = type;
        this.extended = extended;
        this.upgraded = upgraded;
    }

    public PotionData(PotionType type) { this(type, false, false); }

    public PotionType getType() { return type; }

    @Override
    public boolean equals(Object obj) { return obj instanceof PotionData o && type == o.type && extended == o.extended && upgraded == o.upgraded; }

    @Override
    public int hashCode() { return Objects.hash(type, extended, upgraded); }
}
