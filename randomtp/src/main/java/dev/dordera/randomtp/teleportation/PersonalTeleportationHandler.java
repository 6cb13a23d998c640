/*
 * Gives each player their own SearchTask, kept in a map keyed by player, so one handler can run
 * several players' searches at once.
 */
package dev.dordera.randomtp.teleportation;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;

public class PersonalTeleportationHandler<T> extends TeleportationHandler<T> {

    private Map<Player, SearchTask> tasks = new HashMap<>();

    protected PersonalTeleportationHandler(Type<T> type, T value) {
        super(type, value);
    }

    public SearchTask getSearchTask(Player player){
        return tasks.get(player);
    }

    public boolean hasSearchTask(Player player){
        return tasks.containsKey(player);
    }

    @Override
    public boolean isGroupTeleport() {
        return false;
    }

    @Override
    public SearchTask registerSearch(Player player, SearchTask.Options options) {
        // Validate throws IllegalArgumentException if this player already has a search here.
        Validate.isTrue(!hasSearchTask(player));
        tasks.put(player, SearchTask.registerSearch(this, player, options));
        return tasks.get(player);
    }

    @Override
    public SearchTask unregisterSearch(Player player) {
        Validate.isTrue(hasSearchTask(player));
        // For sign handlers the player is sent the sign's current lines, so their client shows the
        // sign's real text again.
        if(this.getType().equals(Type.SIGN)){
            Sign sign = (Sign) this.getValue();
            player.sendSignChange(sign.getLocation(), sign.getLines());
        }
        return tasks.remove(player);
    }

    @Override
    public void cancelSearchTasks() {
        // Cancels over a copy of the map, so changes made to tasks during cancel don't disturb the
        // iteration.
        Map.copyOf(tasks).entrySet().forEach(x -> x.getValue().cancel(SearchTask.Reason.ERROR));
    }
}
