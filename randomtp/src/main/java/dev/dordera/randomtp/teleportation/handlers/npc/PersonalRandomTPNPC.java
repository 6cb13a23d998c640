/*
 * Runs a random-teleport NPC where each player searches alone, with that player's state kept as
 * "state_<name>" custom data. From the idle view, a right click checks permission and any existing
 * search, then asks the personal handler to confirm a teleport to the configured world. After
 * confirmation the callback shows the searching view only if the player now has a search owned by
 * this handler; otherwise it shows an error. From the searching view, a left click cancels the
 * search and a right click only shows a hint.
 */
package dev.dordera.randomtp.teleportation.handlers.npc;

import com.mojang.datafixers.util.Pair;

import dev.dordera.playernpc.api.NPC;
import dev.dordera.randomtp.config.ConfigValue;
import dev.dordera.randomtp.messages.MessagesManager;
import dev.dordera.randomtp.player.PermissionsManager;
import dev.dordera.randomtp.teleportation.PersonalTeleportationHandler;
import dev.dordera.randomtp.teleportation.SearchTask;
import dev.dordera.randomtp.teleportation.TeleportationHandler;
import dev.dordera.spigot.server.ServerVersion;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class PersonalRandomTPNPC extends RandomTPNPC {

    public static NPC.Skin.Custom OVERWORLD_SKIN;
    public static NPC.Skin.Custom NETHER_SKIN;
    public static NPC.Skin.Custom END_SKIN;

    private PersonalTeleportationHandler<RandomTPNPC> handler;

    public PersonalRandomTPNPC(Integer id, ConfigurationSection section){
        super(id, RandomTPNPC.Type.PERSONAL, section);
        handler = TeleportationHandler.registerPersonalHandler(TeleportationHandler.Type.NPC, this);
    }

    @Override
    public TeleportationHandler<RandomTPNPC> getHandler() {
        return handler;
    }

    @Override
    public void setIdle(Player player) {
        npc.setCustomGlowing(player, false);
        List<String> text = new ArrayList<>();
        // Fills the world alias, required level and price into each idle line.
        for(String s : MessagesManager.Message.PLAYERNPC_TEXT_PERSONAL_IDLE.getValue(player)) text.add(MessagesManager.placeholder(s, Pair.of("world", getColoredAlias()), Pair.of("level", "" + getWorldOptions().getRequirementsLevelAmount()), Pair.of("price", "" + getWorldOptions().getPrice())));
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
            // The permission is only required when USE_PERMISSIONS is on, and admins always pass.
            if(!clicker.hasPermission(getPermission()) && !PermissionsManager.Permission.ADMIN.has(clicker) && ConfigValue.USE_PERMISSIONS.get().booleanValue()) {
                PermissionsManager.sendPermissionsMessage(clicker);
                error(clicker);
                return;
            }
            // A player may hold only one search at a time, whichever handler or NPC started it.
            if(SearchTask.isSearching(clicker)){
                MessagesManager.Message.TELEPORT_ALREADY.sendMessage(clicker);
                error(clicker);
                return;
            }
            // The callback runs after the player confirms, and switches this NPC's view for that
            // player.
            handler.confirmTeleport(clicker, getWorldOptions().getWorld(), getColoredAlias(), () -> updateSearchingNPC(clicker));
        });
        npc.setCustomText(player, text);
        npc.setCustomData("state_" + player.getName(), "idle");
        if(ServerVersion.getServerVersion().isNewerThanOrEqual(ServerVersion.VERSION_1_19_3)) npc.forceUpdate(player);
        else {
            npc.update(player);
            npc.forceUpdateText(player);
        }
    }

    private void updateSearchingNPC(Player player) {
        SearchTask searchTask = SearchTask.getSearching(player);
        // A missing task, or one owned by a different handler, means this NPC's search never
        // began, so an error is shown.
        if(searchTask == null || !searchTask.getHandler().equals(handler)) error(player);
        else setSearching(player);
    }

    @Override
    public void setSearching(Player player) {
        npc.setCustomGlowing(player, getGlowingColor() != null);
        List<String> text = new ArrayList<>();
        for(String s : MessagesManager.Message.PLAYERNPC_TEXT_PERSONAL_SEARCHING.getValue(player)) text.add(MessagesManager.placeholder(s, Pair.of("world", getColoredAlias())));
        NPC.Personal personal = npc.getPersonal(player);
        // All actions are reset, including the admin remove on left click, which now cancels the
        // search.
        personal.resetClickActions();
        personal.addCustomClickAction(NPC.Interact.ClickType.LEFT_CLICK, (clickedNpc, clicker) -> {
            SearchTask searchTask = SearchTask.getSearching(clicker);
            // If the player's search belongs to another handler, only this NPC's view is reset to
            // idle and that other search is left running.
            if(!searchTask.getHandler().equals(handler)) {
                setIdle(clicker);
                return;
            }
            searchTask.cancel(clicker, SearchTask.Reason.DECISION);
        });
        personal.addCustomClickAction(NPC.Interact.ClickType.RIGHT_CLICK, (clickedNpc, clicker) -> MessagesManager.Message.TELEPORT_WANT_CANCEL_NPC_PERSONAL.sendMessage(clicker));
        npc.setCustomText(player, text);
        npc.setCustomData("state_" + player.getName(), "searching");
        npc.update(player);
        npc.forceUpdateText(player);
    }

}
