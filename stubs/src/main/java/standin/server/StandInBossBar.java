// Part of the stand-in server: a boss bar (org.bukkit.boss.KeyedBossBar; the key is null for bars made without one).
package standin.server;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import org.bukkit.NamespacedKey;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.KeyedBossBar;
import org.bukkit.entity.Player;

public class StandInBossBar implements KeyedBossBar {
    private final NamespacedKey key;
    private final List<Player> players = new ArrayList<>();
    private final Set<BarFlag> flags = EnumSet.noneOf(BarFlag.class);
    private volatile String title;
    private volatile BarColor color;
    private volatile BarStyle style;
    private volatile double progress = 1.0;
    private volatile boolean visible = true;

    public StandInBossBar(NamespacedKey key, String title, BarColor color, BarStyle style, BarFlag... flags) {
        this.key = key;
        this.title = title;
        this.color = color;
        this.style = style;
        for (BarFlag flag : flags) this.flags.add(flag);
    }

    @Override public NamespacedKey getKey() { return key; }
    @Override public String getTitle() { return title; }
    @Override public void setTitle(String title) { this.title = title; }
    @Override public BarColor getColor() { return color; }
    @Override public void setColor(BarColor color) { this.color = color; }
    @Override public BarStyle getStyle() { return style; }
    @Override public void setStyle(BarStyle style) { this.style = style; }
    @Override public synchronized void removeFlag(BarFlag flag) { flags.remove(flag); }
    @Override public synchronized void addFlag(BarFlag flag) { flags.add(flag); }
    @Override public synchronized boolean hasFlag(BarFlag flag) { return flags.contains(flag); }

    @Override
    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        this.progress = progress;
    }

    @Override public double getProgress() { return progress; }
    /**
     * On a real server, adding a player also sends the bar to that player's client; here it only
     * records the player, and a player already on the list is not added twice.
     */
    @Override public synchronized void addPlayer(Player player) { if (!players.contains(player)) players.add(player); }
    @Override public synchronized void removePlayer(Player player) { players.remove(player); }
    @Override public synchronized void removeAll() { players.clear(); }
    @Override public synchronized List<Player> getPlayers() { return new ArrayList<>(players); }
    /**
     * Hiding or showing only changes this flag; the players stay on the list and nothing is sent,
     * whereas a server would hide the bar from them.
     */
    @Override public void setVisible(boolean visible) { this.visible = visible; }
    @Override public boolean isVisible() { return visible; }

    @Override
    public String toString() { return "BossBar{" + (key != null ? key + ", " : "") + title + ", " + color + ", " + Math.round(progress * 100) + "%}"; }
}
