/*
 * Handles RandomTP signs from creation through use to breaking, plus two player events. A sign
 * whose first line is [RandomTP] is rewritten from config templates and tagged in its persistent
 * data with the target world name. Only tagged signs react to right-clicks, which teleport the
 * player, and breaking one requires permission and sneaking. Quitting drops the player's User, and
 * damage is zeroed while PlayerManager reports the player as invincible.
 */
package dev.dordera.randomtp.player;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.config.ConfigManager;
import dev.dordera.randomtp.player.users.User;

import net.md_5.bungee.api.ChatMessageType;

import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.persistence.PersistentDataType;

public class PlayerListener implements Listener {

    private PlayerManager playerManager;

    /**
     * The presence of this key marks a sign as a RandomTP sign, and its string value is the
     * destination world name.
     */
    private NamespacedKey signWorld;

    public PlayerListener(PlayerManager playerManager) {
        this.playerManager = playerManager;
        this.signWorld = new NamespacedKey(RandomTeleportPlugin.getInstance(), "sign-world");

        // The listener registers itself, so every new instance adds another set of handlers.
        playerManager.getRandomTeleportPlugin().getServer().getPluginManager().registerEvents(this, this.playerManager.getRandomTeleportPlugin());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event){
        Player player = event.getPlayer();
        this.getPlayerManager().getUserManager().removeUser(player);
    }

    @EventHandler
    public void onSign(SignChangeEvent event){
        Player player = event.getPlayer();
        // The tag check ignores case, and any other sign is left untouched.
        if (!event.getLine(0).equalsIgnoreCase("[RandomTP]")) { return; }
        User user = User.getUser(player);
        if(!playerManager.getRandomTeleportPlugin().hasPermission(player, "create.sign", true)){
            // Blanking all four lines on refusal means the sign is not left showing the raw tag.
            for(int i = 0; i <= 3; i++){
                event.setLine(i, "");
            }
            user.sendPermissionsMessage();
            return;
        }
        Sign sign = (Sign) event.getBlock().getState();
        String world = player.getWorld().getName();
        // A non-empty second line overrides the player's current world; typing world_nether there
        // requires worlds.world_nether.alias to exist in the config.
        if(!event.getLine(1).isEmpty()) world = event.getLine(1);
        if(!ConfigManager.getConfig().contains("worlds." + world.toLowerCase() + ".alias")){
            for(int i = 0; i <= 3; i++){
                event.setLine(i, "");
            }
            player.sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§cThis world doesn't exist on RandomTP configuration file.");
            return;
        }
        String alias = ConfigManager.getConfigMsgSimple("worlds." + world.toLowerCase() + ".alias");
        // A non-empty third line overrides the configured alias, with & colour codes turned into
        // §.
        if(!event.getLine(2).isEmpty()) alias = event.getLine(2).replaceAll("&", "§");
        for(int i = 0; i < 4; i++){
            event.setLine(i, ConfigManager.getConfigMsg("sign-line." + (i + 1)).replaceAll("\\{world\\}", alias).replaceAll("\\{price\\}", "" + ConfigManager.getConfig().getDouble("worlds." + world.toLowerCase() + ".price")));
        }
        // The tag is written to the block-state snapshot and saved with update(); without it,
        // onInteract and onSignBreak ignore the sign.
        sign.getPersistentDataContainer().set(signWorld, PersistentDataType.STRING, world);
        sign.update();
        User.sendMessage(player, ChatMessageType.CHAT, ConfigManager.getConfigMsg("messages.sign.create").replaceAll("\\{world\\}", alias));
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e){
        Player p = e.getPlayer();
        if(e.getClickedBlock() == null) return;
        if(!(e.getClickedBlock().getState() instanceof Sign)) return;
        if(!e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) return;
        Sign s = ((Sign)e.getClickedBlock().getState());
        if(!s.getPersistentDataContainer().has(signWorld, PersistentDataType.STRING)) return;
        // The block's own use is denied for tagged signs before any permission check, so it is
        // blocked even for refused players.
        e.setUseInteractedBlock(Event.Result.DENY);
        User u = User.getUser(p);
        // Either the use or the use.sign permission is enough to teleport.
        if(!playerManager.getRandomTeleportPlugin().hasPermission(p, "use", false)){
            if(!playerManager.getRandomTeleportPlugin().hasPermission(p, "use.sign", false)){
                u.sendPermissionsMessage();
                return;
            }
        }
        // A running search blocks starting another from a sign.
        if(u.isSearching()){
            u.sendMessage(ChatMessageType.ACTION_BAR, ConfigManager.getConfigMsg("messages.teleport.want-cancel"));
            return;
        }
        String worldName = s.getPersistentDataContainer().get(signWorld, PersistentDataType.STRING);
        World world = RandomTeleportPlugin.getInstance().getServer().getWorld(worldName);
        u.teleportTo(world, null);
    }

    @EventHandler
    public void onSignBreak(BlockBreakEvent e){
        Player player = e.getPlayer();
        if(!(e.getBlock().getState() instanceof Sign)) return;
        Sign sign = (Sign) e.getBlock().getState();
        if(!sign.getPersistentDataContainer().has(signWorld, PersistentDataType.STRING)) return;
        // Without the create.sign permission, the break is cancelled with no message.
        if(!playerManager.getRandomTeleportPlugin().hasPermission(player, "create.sign", true)){
            e.setCancelled(true);
            return;
        }
        User.getUser(player);
        // Even a permitted player must sneak; otherwise the break is cancelled and a hint is
        // shown.
        if(!e.getPlayer().isSneaking()){
            e.setCancelled(true);
            User.sendMessage(player, ChatMessageType.ACTION_BAR, ConfigManager.getConfigMsg("messages.sign.shift"));
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        if(!(event.getEntity() instanceof Player)) return;
        // The event still goes ahead, but with zero damage.
        if(playerManager.isInvincible((Player)event.getEntity())) event.setDamage(0);
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }
}
