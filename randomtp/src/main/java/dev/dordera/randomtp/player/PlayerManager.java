/*
 * Tracks per-player teleport cooldowns and post-teleport invincibility, shows a confirm/decline
 * chest menu, and handles the player events that create, use, remove and cancel sign-driven random
 * teleports. onEnable must run first: it builds the listener, which registers itself, and starts a
 * timer that counts cooldowns down. onDisable unregisters the listener, stops the timer and
 * cancels all searches. A teleport sign is marked by a world name kept in the sign's persistent
 * data, with an optional custom alias beside it. Movement, damage, sneaking, teleporting or dying
 * cancel a player's non-group search when the matching setting is on.
 */
package dev.dordera.randomtp.player;

import com.mojang.datafixers.util.Pair;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.config.ConfigValue;
import dev.dordera.randomtp.messages.MessagesManager;
import dev.dordera.randomtp.teleportation.PersonalTeleportationHandler;
import dev.dordera.randomtp.teleportation.SearchTask;
import dev.dordera.randomtp.teleportation.TeleportationHandler;
import dev.dordera.randomtp.teleportation.WorldOptions;
import dev.dordera.randomtp.utils.ColorUtils;
import dev.dordera.randomtp.utils.ItemBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import nesancodev.com.xgui.component.Button;
import nesancodev.com.xgui.enums.GUIType;
import nesancodev.com.xgui.gui.GUI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class PlayerManager {

	/**
	 * Teleport time in epoch milliseconds, keyed by the Player object; read by isInvincible and
	 * dropped on quit or once the invincibility window has passed.
	 */
	private static final Map<Player, Long> lastTeleport = new HashMap<>();
	/**
	 * Seconds left per player name: a positive value is counting down, 0 means the cooldown ends
	 * on the next timer run, and -1 means no cooldown.
	 */
	private static final Map<String, Integer> cooldown = new HashMap<>();
	private static BukkitTask cooldownTask;
	private static PlayerListener playerListener;

	public static void onEnable(){
		playerListener = new PlayerListener();
		// Runs every 20 ticks after a first delay of 20 ticks. Writing with put to keys that
		// already exist does not change the map's structure, so the loop can update entries while
		// iterating. Example: a cooldown of 3 goes 3→2→1→0 over three runs, and the fourth run
		// sends the finish message and sets -1.
		cooldownTask = Bukkit.getScheduler().runTaskTimer(RandomTeleportPlugin.getInstance(), () -> {
			for(Map.Entry<String, Integer> entry : cooldown.entrySet()){
				int cool = entry.getValue();
				if(cool < 0) continue;
				if(cool > 0) {
					cooldown.put(entry.getKey(), (cool-1));
					continue;
				}
				if(cool == 0){
					// A player who has left gets no message, but the entry still ends.
					Player player = Bukkit.getPlayer(entry.getKey());
					if(player != null) MessagesManager.Message.COOLDOWN_FINISH.sendMessage(player);
					cooldown.put(entry.getKey(), -1);
				}
			}
		}, 20L, 20L);
	}

	/**
	 * Requires onEnable to have run, since both the listener and the timer are created there.
	 */
	public static void onDisable(){
		HandlerList.unregisterAll(playerListener);
		cooldownTask.cancel();
		SearchTask.cancelAll();
	}

	/**
	 * Fills a missing entry with -1 first, so the result is never null for any player.
	 */
	public static Integer getCooldown(Player player) {
		if(!cooldown.containsKey(player.getName())) cancelCooldown(player);
		return cooldown.get(player.getName());
	}

	public static void cancelCooldown(Player player){
		setCooldown(player, -1);
	}

	private static void setCooldown(Player player, Integer seconds){
		cooldown.put(player.getName(), seconds);
	}

	/**
	 * Players with the bypass permission keep whatever value they already had.
	 */
	public static void setCooldown(Player player){
		if(PermissionsManager.Permission.COOLDOWN_BYPASS.has(player)) return;
		setCooldown(player, ConfigValue.TELEPORT_TIMER_COOLDOWN.get());
	}

	public static void setLastTeleport(Player player){
		lastTeleport.put(player, System.currentTimeMillis());
	}

	public static boolean isInvincible(Player player){
		if(!lastTeleport.containsKey(player)) return false;
		// The window is the configured seconds times 1000. With 5, a player teleported 4,000 ms
		// ago is invincible and one teleported 6,000 ms ago is not. An expired entry is removed
		// here, when it is read, rather than by the timer.
		boolean invincible = ((System.currentTimeMillis() - lastTeleport.get(player)) <= (1000 * ConfigValue.TELEPORT_TIMER_INVINCIBLE.get()));
		if(!invincible) lastTeleport.remove(player);
		return invincible;
	}

	public static boolean hasAdvancement(Player player, String advancement) {
		// Looks up only the vanilla "minecraft" namespace; an unknown key gives false instead of
		// failing.
		Advancement ach = Bukkit.getServer().getAdvancement(NamespacedKey.minecraft(advancement));
		if(ach == null) { return false;}
		return player.getAdvancementProgress(ach).isDone();
	}

	/**
	 * Builds a locked 27-slot chest with a green confirm item in slot 11 and a red decline item in
	 * slot 15, both showing the wrapped description as lore. It opens the chest for the player and
	 * returns it.
	 */
	public static GUI confirmAction(Player player, Consumer<Player> confirm, String... description) {
		GUI gui = new GUI(MessagesManager.Message.GUI_CONFIRMATION_TITLE.getValue(player), GUIType.CHEST, 27);
		gui.lock();
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < description.length; i++) {
			int letters = 0;
			String line = "";
			Integer MAX_LENGTH = 24;
			// Wraps after the word that brings the letter count, spaces not counted, to 24 or
			// more, and each word keeps a trailing space. "Remove this teleport sign for good"
			// reaches 25 at "for", giving "Remove this teleport sign for " and then "good ".
			for (String word : description[i].split(" ")) {
				letters += word.length();
				line += word + " ";
				if (letters >= MAX_LENGTH) {
					lines.add(line);
					line = "";
					letters = 0;
				}
			}
			// Compares references; this works because line is reset to the same "" literal after
			// each wrapped line.
			if (line != "") lines.add(line);
		}
		List<String> lore = new ArrayList<>();
		// The lore starts with a blank line, and each wrapped line is drawn in gray.
		lore.add("");
		for (String line : lines) lore.add("§7" + line);
		gui.setSlot(11, new ItemBuilder(Material.GREEN_CONCRETE).setName("§a§l" + MessagesManager.Message.GUI_CONFIRMATION_CONFIRM.getValue(player)).setLore(lore).getItemStack());
		gui.setSlot(15, new ItemBuilder(Material.RED_CONCRETE).setName("§c§l" + MessagesManager.Message.GUI_CONFIRMATION_DECLINE.getValue(player)).setLore(lore).getItemStack());

		gui.addButton(11, new Button(new BukkitRunnable() {
			@Override
			public void run() {
				// The callback runs before the menu closes; a null callback makes confirm act like
				// decline.
				if(confirm != null) confirm.accept(player);
				gui.close(player);
				gui.clear();
			}
		}));
		gui.addButton(15, new Button(new BukkitRunnable() {
			@Override
			public void run() {
				gui.close(player);
				gui.clear();
			}
		}));
		gui.open(player);
		return gui;
	}


	/**
	 * The constructor registers the listener with the server, so creating a second instance would
	 * handle every event twice.
	 */
	public static class PlayerListener implements Listener{

		/**
		 * Persistent-data keys on sign blocks: the target world name, which also marks a sign as a
		 * teleport sign, and an optional custom alias.
		 */
		private NamespacedKey signWorld;
		private NamespacedKey signAlias;

		public PlayerListener(){
			signWorld = new NamespacedKey(RandomTeleportPlugin.getInstance(), "sign-world");
			signAlias = new NamespacedKey(RandomTeleportPlugin.getInstance(), "sign-alias");
			Bukkit.getPluginManager().registerEvents(this, RandomTeleportPlugin.getInstance());
		}

		@EventHandler
		public void onJoin(PlayerJoinEvent event){
			Player player = event.getPlayer();
			// Gives a newly seen player a -1 entry so that later cooldown reads find one.
			if(!cooldown.containsKey(player.getName())) cancelCooldown(player);
		}

		@EventHandler
		public void onQuit(PlayerQuitEvent event){
			Player player = event.getPlayer();
			// A search still running at logout is ended as if the player had chosen to stop it.
			if(SearchTask.isSearching(player)){
				SearchTask.getSearching(player).cancel(player, SearchTask.Reason.DECISION);
			}
			// A player who joins again is a new object, so the old entries would never be read.
			lastTeleport.remove(player);
			TeleportationHandler.unregisterTeleportationHandler(player);
		}

		//CREATE TELEPORTATION SIGN
		@EventHandler
		public void onSign(SignChangeEvent event) {
			Player player = event.getPlayer();
			String line0 = event.getLine(0);
			// Only signs whose first line is "[RandomTP]" or "[RTP]", in any case, are handled.
			// Without the create permission all four lines are blanked.
			if(!(line0.equalsIgnoreCase("[RandomTP]") || line0.equalsIgnoreCase("[RTP]"))) return;
			if(!PermissionsManager.Permission.CREATE_SIGN.has(player)){
				for (int i = 0; i <= 3; i++) event.setLine(i, "");
				MessagesManager.Message.SIGN_CREATE_NO_PERMISSIONS.sendMessage(player);
				return;
			}
			// This snapshot is changed in memory; its persistent data reaches the block only
			// through sign.update() below.
			Sign sign = (Sign) event.getBlock().getState();

			String worldName = player.getWorld().getName();
			if(!event.getLine(1).isEmpty()) {
				String line = event.getLine(1);
				World world = null;
				// "end", "the_end" and "nether" pick any loaded world of that environment.
				// Otherwise, or if no such world is loaded, the line is used as a world name. An
				// empty second line means the player's own world.
				if (line.equalsIgnoreCase("end") || line.equalsIgnoreCase("the_end")) {
					world = Bukkit.getWorlds().stream().filter(x -> x.getEnvironment().equals(World.Environment.THE_END)).findAny().orElse(null);
				}
				if (line.equalsIgnoreCase("nether")) {
					world = Bukkit.getWorlds().stream().filter(x -> x.getEnvironment().equals(World.Environment.NETHER)).findAny().orElse(null);
				}
				if (world != null) {
					worldName = world.getName();
				} else {
					worldName = event.getLine(1);
				}
			}

			World world = Bukkit.getWorld(worldName);
			if(world == null){
				MessagesManager.Message.WORLD_NO_EXIST.sendMessage(player);
				error(event, "Incorrect world");
				return;
			}

			WorldOptions worldOptions = WorldOptions.of(world);
			if(worldOptions == null){
				MessagesManager.Message.WORLD_NO_CONFIG.sendMessage(player);
				error(event, "World not loaded");
				return;
			}

			String alias = worldOptions.getAlias();
			// A custom alias is stored only when the third line is filled; without it the world's
			// configured alias is looked up again each time the sign is drawn.
			if(!event.getLine(2).isEmpty()){
				alias = event.getLine(2);
				sign.getPersistentDataContainer().set(signAlias, PersistentDataType.STRING, alias);
			}

			alias = ColorUtils.color(alias);

			// The idle text must have at least four lines, because indexes 0 to 3 are read. The
			// world, level and price placeholders are filled from the alias and the world options.
			List<String> lines = ColorUtils.color(MessagesManager.Message.SIGN_TEXT_IDLE.getValue());
			for(int i = 0; i < 4; i++) {
				event.setLine(i, MessagesManager.placeholder(lines.get(i), Pair.of("world", alias), Pair.of("level", ""+worldOptions.getRequirementsLevelAmount()), Pair.of("price", ""+worldOptions.getPrice())));
			}

			sign.getPersistentDataContainer().set(signWorld, PersistentDataType.STRING, worldName);
			sign.update();
			MessagesManager.Message.SIGN_CREATE_SUCCESS.sendMessage(player, Pair.of("world", alias));
		}

		private void error(SignChangeEvent event, String error){
			event.setLine(0, "§cError creating");
			event.setLine(1, "§cRandomTP sign.");
			event.setLine(2,"");
			event.setLine(3, "§f"+error);
		}

		//INTERACT TELEPORTATION SIGN
		@EventHandler
		public void onInteract(PlayerInteractEvent event) {
			Player player = event.getPlayer();
			if(event.getClickedBlock() == null) return;
			if (!(event.getClickedBlock().getState() instanceof Sign)) return;
			Sign sign = (Sign) event.getClickedBlock().getState();
			// Ignores signs without the world key, so ordinary signs keep their normal behavior.
			if (!sign.getPersistentDataContainer().has(signWorld, PersistentDataType.STRING)) return;
			if(!PermissionsManager.Permission.USE.has(player) && !PermissionsManager.Permission.USE_SIGN.has(player)){
				PermissionsManager.sendPermissionsMessage(player);
				return;
			}
			if(event.getAction().equals(Action.RIGHT_CLICK_BLOCK)){
				// Only a right-click starts a search; a left-click, handled further down, can only
				// cancel one.
				event.setUseInteractedBlock(Event.Result.DENY);
				// Each player may have one search at a time. Clicking the same sign again only
				// sends the cancel hint.
				if (SearchTask.isSearching(player)) {
					SearchTask searchTask = SearchTask.getSearching(player);
					if(searchTask.getHandler().getType().equals(TeleportationHandler.Type.SIGN) && searchTask.getHandler().getValue().equals(sign)) MessagesManager.Message.TELEPORT_WANT_CANCEL_SIGN.sendMessage(player);
					else MessagesManager.Message.TELEPORT_ALREADY.sendMessage(player);
					return;
				}
				String worldName = sign.getPersistentDataContainer().get(signWorld, PersistentDataType.STRING);
				World world = RandomTeleportPlugin.getInstance().getServer().getWorld(worldName);
				if (world == null) {
					MessagesManager.Message.WORLD_NO_EXIST.sendMessage(player);
					return;
				}
				WorldOptions worldOptions = WorldOptions.of(world);
				if (worldOptions == null) {
					MessagesManager.Message.WORLD_NO_CONFIG.sendMessage(player);
					return;
				}
				// Each sign's handler is registered the first time it is used and then looked up
				// from the registry.
				if (!TeleportationHandler.isTeleportationHandler(sign))
					TeleportationHandler.registerPersonalHandler(TeleportationHandler.Type.SIGN, sign);
				TeleportationHandler<Sign> handler = TeleportationHandler.getHandler(TeleportationHandler.Type.SIGN, sign);
				// When this click has just redrawn the idle text, the searching text waits 3 ticks
				// instead of 1, so it is sent after the sign update.
				boolean updatedOld = updateOldSign(sign, worldOptions);
				handler.confirmTeleport(player, world, this.getColoredAlias(handler, worldOptions), () -> {
					Bukkit.getScheduler().scheduleSyncDelayedTask(RandomTeleportPlugin.getInstance(), () -> updateSearchingSign(player, handler, worldOptions), updatedOld ? 3l : 1l);
				});
				return;
			}
			if(event.getAction().equals(Action.LEFT_CLICK_BLOCK)){
				if(!TeleportationHandler.isTeleportationHandler(sign)) TeleportationHandler.registerPersonalHandler(TeleportationHandler.Type.SIGN, sign);
				// Treats sign handlers as personal ones, so a left-click cancels only the
				// clicker's search on this sign.
				PersonalTeleportationHandler<Sign> personalTeleportationHandler = (PersonalTeleportationHandler<Sign>) TeleportationHandler.getHandler(TeleportationHandler.Type.SIGN, sign);
				if(!personalTeleportationHandler.hasSearchTask(player)) return;
				// Waits one tick and checks again, since the search may have ended by then.
				Bukkit.getScheduler().scheduleSyncDelayedTask(RandomTeleportPlugin.getInstance(), () -> {
					if(personalTeleportationHandler.hasSearchTask(player)){
						personalTeleportationHandler.getSearchTask(player).cancel(player, SearchTask.Reason.DECISION);
					}
				},1L);
				return;
			}
		}

		/**
		 * Signs whose idle text has been redrawn during this listener's lifetime. updateOldSign
		 * returns true only on the first click for a sign, which sets the longer delay above.
		 */
		private Set<Sign> updatedSigns = new HashSet<>();
		private boolean updateOldSign(Sign sign, WorldOptions worldOptions){
			if(updatedSigns.contains(sign)) return false;
			String alias = worldOptions.getAlias();
			if(sign.getPersistentDataContainer().has(signAlias, PersistentDataType.STRING))
				alias = sign.getPersistentDataContainer().get(signAlias, PersistentDataType.STRING);

			alias = ColorUtils.color(alias);

			List<String> lines = ColorUtils.color(MessagesManager.Message.SIGN_TEXT_IDLE.getValue());
			for(int i = 0; i < 4; i++) {
				sign.setLine(i, MessagesManager.placeholder(lines.get(i), Pair.of("world", alias), Pair.of("level", ""+worldOptions.getRequirementsLevelAmount()), Pair.of("price", ""+worldOptions.getPrice())));
			}
			sign.update();
			updatedSigns.add(sign);
			return true;
		}

		/**
		 * Does nothing unless the player's current search belongs to this sign's handler. The
		 * searching text is sent only to that player's client, so others still see the idle text.
		 */
		private void updateSearchingSign(Player player, TeleportationHandler<Sign> handler, WorldOptions worldOptions){
			SearchTask searchTask = SearchTask.getSearching(player);
			if(searchTask == null) return;
			if(!searchTask.getHandler().equals(handler)) return;
			List<String> lines = ColorUtils.color(MessagesManager.Message.SIGN_TEXT_SEARCHING.getValue(player));
			String alias = ColorUtils.color(handler.getValue().getPersistentDataContainer().has(signAlias, PersistentDataType.STRING)?
					handler.getValue().getPersistentDataContainer().get(signAlias, PersistentDataType.STRING) : worldOptions.getAlias());
			String[] signLines = new String[4];
			for(int i = 0; i < 4; i++) signLines[i] = MessagesManager.placeholder(lines.get(i), Pair.of("world", alias), Pair.of("level", ""+worldOptions.getRequirementsLevelAmount()), Pair.of("price", ""+worldOptions.getPrice()));
			player.sendSignChange(handler.getValue().getLocation(), signLines);
		}

		/**
		 * Uses the sign's custom alias when present, otherwise the world's configured alias, with
		 * color codes applied.
		 */
		public String getColoredAlias(TeleportationHandler<Sign> handler, WorldOptions worldOptions){
			return ColorUtils.color(handler.getValue().getPersistentDataContainer().has(signAlias, PersistentDataType.STRING)?
					handler.getValue().getPersistentDataContainer().get(signAlias, PersistentDataType.STRING) :
					worldOptions.getAlias());
		}

		//BREAK TELEPORTATION SIGN
		@EventHandler
		public void onSignBreak(BlockBreakEvent event){
			Player player = event.getPlayer();
			if (!(event.getBlock().getState() instanceof Sign)) return;
			Sign sign = (Sign) event.getBlock().getState();
			if(!sign.getPersistentDataContainer().has(signWorld, PersistentDataType.STRING)) return;

			// Breaking a marked sign is always cancelled here. It is removed only through the
			// confirm menu, by a player with the create permission who is sneaking and has no
			// search running from this sign.
			event.setCancelled(true);

			if(!PermissionsManager.Permission.CREATE_SIGN.has(player)) return;
			TeleportationHandler<Sign> handler = TeleportationHandler.getHandler(TeleportationHandler.Type.SIGN, sign);
			if(handler != null && !handler.isGroupTeleport()) {
				PersonalTeleportationHandler<Sign> personalTeleportationHandler = (PersonalTeleportationHandler<Sign>) handler;
				if (personalTeleportationHandler.getSearchTask(player) != null) return;
			}
			if(!event.getPlayer().isSneaking()){
				MessagesManager.Message.SIGN_REMOVE_SHIFT.sendMessage(player);
				return;
			}

			// The menu label falls back to "Unknown world" when the world is not loaded, and to
			// the bare world name when the world has no options.
			String aliasWorld = "§cUnknown world";
			String worldName = sign.getPersistentDataContainer().get(signWorld, PersistentDataType.STRING);
			World world = RandomTeleportPlugin.getInstance().getServer().getWorld(worldName);
			if (world != null) {
				aliasWorld = world.getName();
				WorldOptions worldOptions = WorldOptions.of(world);
				if(worldOptions != null){
					if(handler != null) {
						aliasWorld = getColoredAlias(handler, worldOptions);
					} else {
						aliasWorld = ColorUtils.color(worldOptions.getAlias());
					}
				}
			}
			confirmAction(player, p -> {
				// The block is broken later, when the confirm button is clicked, and the success
				// message is sent only if that break succeeds.
				if(event.getBlock().breakNaturally()) MessagesManager.Message.SIGN_REMOVE_SUCCESS.sendMessage(p);
			}, MessagesManager.placeholder(MessagesManager.Message.GUI_CONFIRMATION_QUESTION_REMOVE_SIGN, player, Pair.of("world", aliasWorld)));
			return;
		}

		//CANCEL CONDITIONS
		@EventHandler(priority = EventPriority.HIGHEST)
		public void onDamage(EntityDamageEvent event) {
			if (!(event.getEntity() instanceof Player)) return;
			Player player = (Player) event.getEntity();

			// Runs at HIGHEST priority so that earlier listeners have already set the damage.
			// Damage forced to 0 does not pass the check below, so a hit during invincibility
			// never cancels a search.
			if(PlayerManager.isInvincible(player))
				event.setDamage(0);
			if(!event.isCancelled() && !(event.getDamage() <= 0)){
				if(!ConfigValue.TELEPORT_CANCEL_DAMAGE.get()) return;
				cancelConditionTeleport(player);
			}
		}

		@EventHandler(priority=EventPriority.HIGHEST)
		public void onTeleport(PlayerTeleportEvent event) {
			Player player = event.getPlayer();
			if(event.isCancelled()) return;
			if(!ConfigValue.TELEPORT_CANCEL_TELEPORT.get()) return;
			cancelConditionTeleport(player);
		}

		@EventHandler(priority=EventPriority.HIGHEST)
		public void onMove(PlayerMoveEvent event) {
			Player player = event.getPlayer();
			if(event.isCancelled()) return;
			// Only a change of block X or Z counts as moving. Turning the head, or jumping or
			// falling in place, does not cancel a search.
			if(event.getFrom().getBlockX() == event.getTo().getBlockX() && event.getFrom().getBlockZ() == event.getTo().getBlockZ()) return;
			if(!ConfigValue.TELEPORT_CANCEL_MOVE.get()) return;
			cancelConditionTeleport(player);
		}

		@EventHandler(priority=EventPriority.HIGHEST)
		public void onSneak(PlayerToggleSneakEvent event) {
			Player player = event.getPlayer();
			if(event.isCancelled()) return;
			if(!ConfigValue.TELEPORT_CANCEL_SNEAK.get()) return;
			cancelConditionTeleport(player);
		}

		@EventHandler(priority=EventPriority.HIGHEST)
		public void onDeath(PlayerDeathEvent event) {
			// Unlike the other cancel conditions, death is handled without checking for
			// cancellation.
			if(!ConfigValue.TELEPORT_CANCEL_DIE.get()) return;
			cancelConditionTeleport(event.getEntity());
		}

		/**
		 * Searches started from group teleports are left running; a personal search is cancelled
		 * with the DECISION reason.
		 */
		private void cancelConditionTeleport(Player player){
			SearchTask searchTask = SearchTask.getSearching(player);
			if(searchTask == null) return;
			if(searchTask.getHandler().isGroupTeleport()) return;
			searchTask.cancel(player, SearchTask.Reason.DECISION);
		}

	}
	
}
