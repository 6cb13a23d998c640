// Stand-in for the Bukkit API (org.bukkit.block.banner.Pattern): a colour and a pattern type.
package org.bukkit.block.banner;

import java.util.Objects;
import org.bukkit.DyeColor;

public class Pattern {
    private final DyeColor color;
    private final PatternType pattern;

    public Pattern(DyeColor color, PatternType pattern) {
        this.color = color;
        this.pattern = pattern;
    }

    public DyeColor getColor() { return color; }
    public PatternType getPattern() { return pattern; }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Pattern && ((Pattern) obj).color == color && ((Pattern) obj).pattern == pattern;
    }

    @Override
    public int hashCode() { return Objects.hash(color, pattern); }
}
