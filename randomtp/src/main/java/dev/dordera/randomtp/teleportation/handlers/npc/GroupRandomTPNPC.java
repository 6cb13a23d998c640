/*
 * Runs a random-teleport NPC that gathers every player standing on the block beneath it into one
 * shared search. A right click while idle, from that block, calls startSearch. It sets the state
 * to SEARCHING, registers the clicker with the group handler and schedules checkPlayers every 10
 * ticks. checkPlayers adds nearby players who stand on the block, starts the SearchTask when the
 * first other player joins, drops anyone who steps off, and returns the NPC to idle once nobody
 * remains. setIdle and setSearching swap each viewer's text, glow and click actions, and a
 * "searching_<name>" custom-data flag stops setSearching from running twice for one viewer.
 */
package dev.dordera.randomtp.teleportation.handlers.npc;

import com.mojang.datafixers.util.Pair;

import dev.dordera.playernpc.api.NPC;
import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.messages.MessagesManager;
import dev.dordera.randomtp.player.PermissionsManager;
import dev.dordera.randomtp.teleportation.GroupTeleportationHandler;
import dev.dordera.randomtp.teleportation.SearchTask;
import dev.dordera.randomtp.teleportation.TeleportationHandler;
import dev.dordera.spigot.server.ServerVersion;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class GroupRandomTPNPC extends RandomTPNPC {

    public static NPC.Skin.Custom OVERWORLD_SKIN;
    public static NPC.Skin.Custom NETHER_SKIN;
    public static NPC.Skin.Custom END_SKIN;

    /**
     * One state for the whole NPC, shared by every viewer, so a second right click joins the
     * running search instead of starting a new one.
     */
    private State state;
    /**
     * The repeating checkPlayers timer, created in startSearch and cancelled either by
     * cancelSearch or by the timer itself.
     */
    private BukkitTask bukkitTask;
    /**
     * Block type a player must stand on to join, read from under the NPC by updateBlock; OBSIDIAN
     * only until the first refresh.
     */
    private Material material;
    private GroupTeleportationHandler<RandomTPNPC> handler;

    public GroupRandomTPNPC(Integer id, ConfigurationSection section){
        super(id, Type.GROUP, section);
        // isInBlock rejects any player at or beyond the cancel distance, so a value below 1 would
        // reject nearly everyone; it falls back to 5.
        if(getCancelDistance() < 1) setCancelDistance(5D);
        handler = TeleportationHandler.registerGroupHandler(TeleportationHandler.Type.NPC, this);
        material = Material.OBSIDIAN;
        state = State.IDLE;
    }

    @Override
    public void setIdle(Player player){
        // Clearing the flag lets a later setSearching call run again for this viewer.
        if(npc.hasCustomData("searching_" + player.getName())) npc.setCustomData("searching_" + player.getName(), null);
        List<String> text = new ArrayList<>();
        MessagesManager.Message.PLAYERNPC_TEXT_GROUP_IDLE.getValue(player).forEach(s -> text.add(MessagesManager.placeholder(s, Pair.of("world", getColoredAlias()))));
        NPC.Personal personal = npc.getPersonal(player);
        personal.resetClickActions();
        personal.addCustomClickAction(NPC.Interact.ClickType.LEFT_CLICK, (clickedNpc, clicker) -> {
            if(!PermissionsManager.Permission.ADMIN.has(clicker)) return;
            if(!clicker.isSneaking()){
                MessagesManager.Message.PLAYERNPC_COMMAND_REMOVE_SHIFT.sendMessage(clicker);
                return;
            }
            removeConfirmation(clicker);
        });
        personal.addCustomClickAction(NPC.Interact.ClickType.RIGHT_CLICK, (clickedNpc, clicker) -> {
            // During a search, a click only switches the clicker's own view to the searching text
            // and never starts a second search.
            if(state.equals(State.SEARCHING)) {
                setSearching(clicker);
                return;
            }
            // Passing true refreshes the block first, so the check uses whatever currently lies
            // under the NPC.
            if(!isInBlock(clicker, true)){
                MessagesManager.Message.TELEPORT_SAME_FLOOR_NPC_GROUP.sendMessage(clicker);
                return;
            }
            startSearch(clicker);
        });
        npc.setCustomGlowing(player, false);
        npc.setCustomText(player, text);
        // From 1.19.3 a single forceUpdate refreshes the NPC; older versions need update plus a
        // separate text refresh.
        if(ServerVersion.getServerVersion().isNewerThanOrEqual(ServerVersion.VERSION_1_19_3)) npc.forceUpdate(player);
        else {
            npc.update(player);
            npc.forceUpdateText(player);
        }
    }

    @Override
    public void setSearching(Player player){
        if(npc.hasCustomData("searching_" + player.getName())) return;
        NPC.Personal personal = npc.getPersonal(player);
        personal.resetClickActions(NPC.Interact.ClickType.RIGHT_CLICK);
        personal.addCustomClickAction(NPC.Interact.ClickType.RIGHT_CLICK, (clickedNpc, clicker) -> {
            // Players already in the search get the cancel hint, and everyone else is told to
            // stand on the same floor.
            if(getPlayers().contains(clicker)) MessagesManager.Message.TELEPORT_WANT_CANCEL_NPC_GROUP.sendMessage(clicker);
            else MessagesManager.Message.TELEPORT_SAME_FLOOR_NPC_GROUP.sendMessage(clicker);
        });
        npc.setCustomGlowing(player, getGlowingColor() != null);
        npc.setCustomData("searching_" + player.getName(), "searching");
        npc.setCustomText(player, getSearchingText(player));
        npc.update(player);
        npc.forceUpdateText(player);
    }

    public void updateSearchingText(){
        npc.getPlayers().forEach(x -> {
            npc.setCustomText(x, getSearchingText(x));
            npc.updateText(x);
        });
    }

    /**
     * Before the task starts, the text shows how many more players are needed, as 2 minus those
     * registered: with one player waiting, "players" becomes 1. After the start, it shows the
     * task's player count.
     */
    public List<String> getSearchingText(Player player){
        List<String> text = new ArrayList<>();
        if(getSearchTask().hasStarted()) MessagesManager.Message.PLAYERNPC_TEXT_GROUP_SEARCHING.getValue(player).forEach(s -> text.add(MessagesManager.placeholder(s, Pair.of("world", getColoredAlias()), Pair.of("players", "" + getSearchTask().getPlayers().size()))));
        else MessagesManager.Message.PLAYERNPC_TEXT_GROUP_WAITING.getValue(player).forEach(s -> text.add(MessagesManager.placeholder(s, Pair.of("world", getColoredAlias()), Pair.of("players", "" + (2 - getPlayers().size())))));
        return text;
    }

    public SearchTask getSearchTask(){
        return handler.getSearchTask();
    }

    public List<Player> getPlayers(){
        return handler.getSearchTask().getPlayers();
    }

    public void startSearch(Player starter){
        // Guards against a double start, which would register a second timer.
        if(!state.equals(State.IDLE)) return;
        state = State.SEARCHING;
        updateBlock();
        // Only the starter is registered with options; players who join later in checkPlayers pass
        // null.
        handler.registerSearch(starter, new SearchTask.Options(getDestination(), handler));
        bukkitTask = Bukkit.getScheduler().runTaskTimer(RandomTeleportPlugin.getInstance(), () -> {
            // The timer stops itself once the state leaves SEARCHING or the handler no longer has
            // a task.
            if(!state.equals(State.SEARCHING) || getSearchTask() == null) {
                bukkitTask.cancel();
                return;
            }
            checkPlayers();
        }, 10, 10);
        npc.getPlayers().forEach(x -> setSearching(x));
    }

    public void cancelSearch(SearchTask.Reason reason){
        if(!state.equals(State.SEARCHING)) return;
        state = State.IDLE;
        handler.cancelSearchTask(reason);
        bukkitTask.cancel();
        npc.getPlayers().forEach(x -> setIdle(x));
    }

    public boolean isInBlock(Player player){
        return isInBlock(player, false);
    }

    public boolean isInBlock(Player player, boolean update){
        if(update) updateBlock();
        // Location.distance throws when the worlds differ, so the world check must come first.
        if(!player.getLocation().getWorld().equals(getLocation().getWorld())) return false;
        if(player.getLocation().distance(getLocation()) >= getCancelDistance()) return false;
        Block ground = player.getLocation().getBlock().getRelative(BlockFace.DOWN);
        // The material may be one or two blocks below the player's feet.
        return ground.getType().equals(material) || ground.getRelative(BlockFace.DOWN).getType().equals(material);
    }

    public Material updateBlock(){
        return this.material = npc.getLocation().getBlock().getRelative(BlockFace.DOWN).getType();
    }

    private void checkPlayers(){
        // The cancel distance sets the half-size of the box searched for entities, and isInBlock
        // then applies the exact spherical distance.
        Double cancelDistance = Value.CANCEL_DISTANCE.get(this);
        for(Entity near : getLocation().getWorld().getNearbyEntities(getLocation(), cancelDistance, cancelDistance, cancelDistance)){
            if(!(near instanceof Player playerNear)) continue;
            if(!isInBlock(playerNear)) continue;
            if(getPlayers().contains(playerNear)) continue;
            handler.registerSearch(playerNear, null);
            // The first player to join besides the starter starts the task, and every player in it
            // gets the start message.
            if(!getSearchTask().hasStarted()){
                getSearchTask().start();
                for(Player playerSearching : getSearchTask().getPlayers()) MessagesManager.Message.TELEPORT_STARTED.sendMessage(playerSearching);
            }
            updateSearchingText();
        }

        // Leavers are collected first so the player list isn't changed while it is being iterated.
        List<Player> remove = new ArrayList<>();
        for(Player player : getPlayers()) {
            if (!isInBlock(player)){
                remove.add(player);
                continue;
            }
            // Sent on every pass, every 10 ticks, until a second player joins.
            if(!getSearchTask().hasStarted()) MessagesManager.Message.TELEPORT_WAITING.sendMessage(player);
        }
        remove.forEach(x -> {if(getSearchTask().getPlayers().contains(x)){getSearchTask().cancel(x, SearchTask.Reason.DECISION); updateSearchingText();}});
        // Once the task has no players, the NPC's search ends and every viewer returns to idle.
        if(getSearchTask().getPlayers().isEmpty()) cancelSearch(SearchTask.Reason.SUCCESS);
    }

    public State getState() {
        return state;
    }

    @Override
    public TeleportationHandler<RandomTPNPC> getHandler() {
        return handler;
    }

    public enum State{
        IDLE, SEARCHING;
    }

}
