/*
 * Shares one SearchTask among every player who searches through this handler. The first
 * registerSearch starts the task, and later calls add the player to its party. The handler drops
 * its reference when the party is empty at unregisterSearch, or through cancelSearchTask.
 */
package dev.dordera.randomtp.teleportation;

import org.bukkit.entity.Player;

public class GroupTeleportationHandler<T> extends TeleportationHandler<T> {

    private SearchTask searchTask = null;

    public GroupTeleportationHandler(Type<T> type, T value) {
        super(type, value);
    }

    public boolean hasSearchTask() {
        return this.searchTask != null;
    }

    public SearchTask getSearchTask() {
        return searchTask;
    }

    /**
     * Requires an active search task, since the party is read without a null check.
     */
    public boolean isPlayer(Player player){
        return searchTask.getParty().containsPlayer(player);
    }

    private void startSearchTask(Player player, SearchTask.Options options){
        searchTask = SearchTask.registerSearch(this, player, options);
    }

    private void joinSearchTask(Player player){
        if(isPlayer(player)) return;
        searchTask.joinPlayer(player);
    }

    private void quitSearchTask(Player player){
        if(!isPlayer(player)) return;
        searchTask.quitPlayer(player);
    }

    public void cancelSearchTask(SearchTask.Reason reason){
        searchTask.cancel(reason);
        searchTask = null;
    }

    @Override
    public boolean isGroupTeleport() {
        return true;
    }

    @Override
    public SearchTask registerSearch(Player player, SearchTask.Options options) {
        if(searchTask == null) startSearchTask(player, options); else joinSearchTask(player);
        return searchTask;
    }

    @Override
    public SearchTask unregisterSearch(Player player) {
        // Does not remove the player from the party; it only drops the shared task once its party
        // is already empty.
        if(searchTask != null && searchTask.getParty().getPlayers().isEmpty()) searchTask = null;
        return searchTask;
    }

    @Override
    public void cancelSearchTasks() {
        // Unlike cancelSearchTask, this keeps the reference to the cancelled task.
        if(searchTask != null) searchTask.cancel(SearchTask.Reason.ERROR);
    }
}
