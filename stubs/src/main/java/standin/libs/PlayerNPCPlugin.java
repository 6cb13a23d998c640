// Stand-in for the PlayerNPC plug-in (main class): hosts the NPC library (dev.dordera.playernpc); a player who quits loses
// their per-player views of the NPCs.
package standin.libs;

import dev.dordera.playernpc.api.NPCLib;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerNPCPlugin extends JavaPlugin implements Listener {

    @Override
    public void onEnable() {
        NPCLib.reset();
        getDataFolder().mkdirs();
        getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        NPCLib.reset();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        NPCLib.getInstance().getAllGlobalNPCs().forEach(npc -> npc.forgetPlayer(event.getPlayer().getUniqueId()));
    }
}
