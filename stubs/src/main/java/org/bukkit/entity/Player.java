// Stand-in for the Bukkit API (org.bukkit.entity.Player): only the members the plug-in and the stand-ins call.
package org.bukkit.entity;

import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;

public interface Player extends HumanEntity, OfflinePlayer {
    @Override
    String getName();
    String getDisplayName();
    void setDisplayName(String name);
    boolean isSneaking();
    void setSneaking(boolean sneak);
    int getLevel();
    void setLevel(int level);
    void playSound(Location location, Sound sound, float volume, float pitch);
    String getLocale();
    AdvancementProgress getAdvancementProgress(Advancement advancement);
    void sendSignChange(Location loc, String[] lines) throws IllegalArgumentException;
    @Override
    Spigot spigot();

    class Spigot extends Entity.Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) { throw new UnsupportedOperationException("Not supported yet."); }
        public void sendMessage(ChatMessageType position, UUID sender, BaseComponent... components) { throw new UnsupportedOperationException("Not supported yet."); }
    }
}
