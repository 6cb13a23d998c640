// Part of the stand-in server: a player known by name or UUID (org.bukkit.OfflinePlayer), online or not.
package standin.server;

import java.util.UUID;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class StandInOfflinePlayer implements OfflinePlayer {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;

    StandInOfflinePlayer(StandInServer server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    @Override public boolean isOnline() { return getPlayer() != null; }
    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public Player getPlayer() { return server.getPlayer(uuid); }
    @Override public boolean hasPlayedBefore() { return server.hasPlayedBefore(uuid); }
    @Override public boolean isOp() { return server.isOp(uuid); }
    @Override public void setOp(boolean value) { server.setOp(uuid, value); }

    @Override
    public boolean equals(Object obj) { return obj instanceof StandInOfflinePlayer other && uuid.equals(other.uuid); }

    @Override
    public int hashCode() { return uuid.hashCode(); }

    @Override
    public String toString() { return "StandInOfflinePlayer[UUID=" + uuid + ", name=" + name + "]"; }
}
