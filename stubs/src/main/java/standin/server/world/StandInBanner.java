// Part of the stand-in server: org.bukkit.block.Banner, an (unplaced) banner state such as a shield's meta holds.
package standin.server.world;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.block.Banner;
import org.bukkit.block.banner.Pattern;
import org.bukkit.persistence.PersistentDataContainer;

public class StandInBanner extends StandInBlockState implements Banner {
    private DyeColor baseColor;
    private final List<Pattern> patterns = new ArrayList<>();
    private final StandInDataContainer data = new StandInDataContainer();

    public StandInBanner(Material type, DyeColor baseColor) {
        super(type);
        this.baseColor = baseColor;
    }

    @Override public DyeColor getBaseColor() { return baseColor; }
    @Override public void setBaseColor(DyeColor color) { this.baseColor = color; }
    @Override public List<Pattern> getPatterns() { return new ArrayList<>(patterns); }

    @Override
    public void setPatterns(List<Pattern> patterns) {
        this.patterns.clear();
        this.patterns.addAll(patterns);
    }

    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }
}
