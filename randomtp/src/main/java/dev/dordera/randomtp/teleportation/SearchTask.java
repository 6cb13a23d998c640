/*
 * Runs the timed search for a random teleport destination on behalf of a party of players, and
 * keeps a static list of every live search so that a player or handler can be looked up. A search
 * is built through registerSearch, which registers it and adds the first player, and then start
 * must be called. Every two seconds the timer checks for a timeout and for players who have walked
 * away, then requests at most one location at a time from FindLocation. A location that passes the
 * block-place probe goes to finish, which checks and charges each player and teleports them.
 * cancel removes players one by one, and stopTask ends the timer and drops the search from the
 * list once the party is empty or finish has run.
 */
package dev.dordera.randomtp.teleportation;

import com.mojang.datafixers.util.Pair;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.api.events.PlayerCancelRandomTPEvent;
import dev.dordera.randomtp.api.events.PlayerRandomTeleportEvent;
import dev.dordera.randomtp.config.ConfigValue;
import dev.dordera.randomtp.debug.DebugManager;
import dev.dordera.randomtp.integration.IntegrationsManager;
import dev.dordera.randomtp.integration.integrations.Vault;
import dev.dordera.randomtp.messages.MessagesManager;
import dev.dordera.randomtp.metrics.MetricsManager;
import dev.dordera.randomtp.player.PlayerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

import net.milkbowl.vault.economy.EconomyResponse;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public class SearchTask {

    /**
     * Each constructed search is added here and only stopTask removes it; the lookups below scan
     * it linearly and return any match.
     */
    private static List<SearchTask> SEARCH_LIST = new ArrayList<>();

    /**
     * The constructor registers the search and joins the player, but no timer runs until the
     * caller calls start.
     */
    public static SearchTask registerSearch(TeleportationHandler handler, Player player, Options options) {
        return new SearchTask(handler, player, options);
    }

    /**
     * Returns null when no live search has this player in its party.
     */
    public static SearchTask getSearching(Player player) { return SEARCH_LIST.stream().filter(x -> x.getParty().containsPlayer(player)).findAny().orElse(null); }

    public static SearchTask getSearching(GroupTeleportationHandler teleportationHandler) { return SEARCH_LIST.stream().filter(x -> x.getHandler().equals(teleportationHandler)).findAny().orElse(null); }

    public static boolean isSearching(Player player) {
        return getSearching(player) != null;
    }

    public static boolean isSearching(GroupTeleportationHandler teleportationHandler) {
        return getSearching(teleportationHandler) != null;
    }

    public static void cancelAll() {
        // Iterates a copy because cancelling the last player reaches stopTask, which removes the
        // search from SEARCH_LIST during the loop.
        List.copyOf(SEARCH_LIST).forEach(x -> x.cancel(Reason.ERROR));
    }

    private TeleportationHandler handler;
    private Party party;
    private Options options;

    private BukkitTask bukkitTask;
    /**
     * Set by start; the timeout is measured from it.
     */
    private Long startedSearch;
    /**
     * Set once finish runs; from then on the timer asks for no new locations.
     */
    private boolean found;
    /**
     * True while a lookup is outstanding, so at most one runs at a time; reset only when a
     * returned location is rejected.
     */
    private boolean testing;
    /**
     * The latest lookup; cancel interrupts it only when the last player leaves.
     */
    private CompletableFuture<Location> candidate;
    /**
     * Counts lookups for debug output only.
     */
    private AtomicInteger tries;

    private SearchTask(TeleportationHandler handler,
                       Player player,
                       Options options){
        this.handler = handler;
        this.party = new Party();
        this.options = options;
        this.found = false;
        this.testing = false;
        this.candidate = null;
        this.tries = new AtomicInteger(0);
        // Back-reference so that code holding only the options can reach this search.
        this.options.searchTask = this;
        SEARCH_LIST.add(this);

        this.joinPlayer(player);
    }

    /**
     * Also true for a search that was finished without start being called.
     */
    public boolean hasStarted(){
        return this.bukkitTask != null || this.found;
    }

    public void start(){
        this.startedSearch = System.currentTimeMillis();
        // Runs every 40 ticks (2 seconds) on the main thread, starting after the same delay, so
        // the party is not changed by a cancel while it is walked here.
        this.bukkitTask = Bukkit.getScheduler().runTaskTimer(RandomTeleportPlugin.getInstance(), () -> {
            // Elapsed milliseconds are divided as integers, so 5999 ms counts as 5 s; with a limit
            // of 6 the timeout fires on the tick after 6000 ms.
            if (((System.currentTimeMillis() - this.startedSearch) / 1000) >= ConfigValue.TELEPORT_TIMER_MAX_SEARCH.get()){
                Bukkit.getScheduler().scheduleSyncDelayedTask(RandomTeleportPlugin.getInstance(), () -> this.cancel(Reason.NOT_FOUND));
                return;
            }
            // Only handlers with a distance of at least 1 and a location take part: signs (10.0)
            // and NPCs. A player in another world, or 10 or more blocks from a sign, is cancelled
            // with DECISION on a later tick.
            if(this.handler.getCancelDistance() != null && this.handler.getCancelDistance() >= 1 && this.handler.getLocation() != null){
                Location handlerLocation = this.handler.getLocation();
                Double cancelDistance = this.handler.getCancelDistance();
                for(Player player : this.getPlayers()){
                    if(!player.getLocation().getWorld().equals(handlerLocation.getWorld()) || (player.getLocation().distance(handlerLocation) >= cancelDistance))
                        Bukkit.getScheduler().scheduleSyncDelayedTask(RandomTeleportPlugin.getInstance(), () -> this.cancel(player, Reason.DECISION));
                }
            }
            // The message and sound repeat on every tick, even while a lookup is pending or after
            // a location is found, until the timer stops.
            this.getParty().sendMessage(MessagesManager.Message.TELEPORT_SEARCHING);
            if(ConfigValue.TELEPORT_EFFECT_SOUNDS.get()) this.getParty().getPlayers().forEach(x -> x.playSound(x.getLocation(), Sound.BLOCK_BEACON_AMBIENT, 1F, 1));
            if(found || testing) return;
            this.tries.addAndGet(1);
            DebugManager.debug("Asked random location in try #" + this.tries.get());
            Long askedMillis = System.currentTimeMillis();
            testing = true;
            candidate = FindLocation.getRandomLocation(options);
            // The answer comes on the thread that completed the lookup; the probe and finish fire
            // synchronous events, so they run on the main thread.
            candidate.thenAccept(random -> Bukkit.getScheduler().scheduleSyncDelayedTask(RandomTeleportPlugin.getInstance(), () -> {
                DebugManager.debug("Received in " + (System.currentTimeMillis() - askedMillis) + " ms");
                // A null location also gives null options, so it is treated as a retry.
                WorldOptions worldOptions = random != null ? WorldOptions.of(random.getWorld()) : null;
                // Retry when the world is unknown or the location lies in a protected region
                if(worldOptions == null || (worldOptions.isPreventProtectedRegions() && !canPlace(this.party, random))) {
                    testing = false;
                    return;
                }
                this.finish(random);
            }));
            return;
        }, 20*2, 20*2);
    }

    /**
     * stopTask removes the search from SEARCH_LIST at once, while each player's actual teleport
     * runs on later ticks.
     */
    public void finish(Location location){
        DebugManager.debug("Found in: " + tries.get() + " tries");
        this.found = true;
        // Iterates a copy because a player refused in finish leaves the party during the loop.
        List.copyOf(party.getPlayers()).forEach(x -> this.finish(location, x));
        this.stopTask();
    }

    /**
     * Only personal handlers re-check cooldown and level and take payment; group teleports skip
     * all of it. The order means a player refused for level pays nothing, and one refused for
     * money keeps their levels.
     */
    public void finish(Location random, Player player){
        this.found = true;
        if(!handler.isGroupTeleport()){
            if(PlayerManager.getCooldown(player) > 0){
                MessagesManager.Message.COOLDOWN_ALREADY.sendMessage(player, Pair.of("cooldown", PlayerManager.getCooldown(player).toString()));
                this.cancel(player, Reason.ERROR);
                return;
            }

            WorldOptions worldOptions = WorldOptions.of(random.getWorld());

            // Refused before anything is paid.
            if(worldOptions.hasRequirementsLevelAmount() && player.getLevel() < worldOptions.getRequirementsLevelAmount()){
                MessagesManager.Message.WORLD_REQUIREMENT_LEVEL.sendMessage(player, Pair.of("level", "" + worldOptions.getRequirementsLevelAmount()));
                this.cancel(player, Reason.ERROR);
                return;
            }

            Double price = worldOptions.getPrice();
            // A charge happens only when Vault is in use and the price is positive; the balance is
            // checked first, and a failed withdrawal cancels with the economy's error text.
            if (IntegrationsManager.isUsingVault() && price > 0) {
                Vault.EconomyManager vaultManager = IntegrationsManager.getVault().getEconomyManager();
                if (!vaultManager.hasBalance(player, price)) {
                    MessagesManager.Message.VAULT_NO_BALANCE.sendMessage(player,
                            Pair.of("price", price.toString()),
                            Pair.of("balance", vaultManager.getBalanceFormat(player)));
                    this.cancel(player, Reason.ERROR);
                    return;
                }
                EconomyResponse response = vaultManager.withdrawBalance(player, price);
                if (!response.transactionSuccess()) {
                    MessagesManager.Message.VAULT_ERROR.sendMessage(player, Pair.of("error", response.errorMessage));
                    this.cancel(player, Reason.ERROR);
                    return;
                }
                MessagesManager.Message.VAULT_SUCCESS.sendMessage(player,
                        Pair.of("price", price.toString()),
                        Pair.of("balance", vaultManager.getBalanceFormat(player)));
            }

            if(worldOptions.hasRequirementsLevelAmount()){
                if(worldOptions.hasRequirementsLevelSubtract()){
                    MessagesManager.Message.WORLD_REQUIREMENT_LEVEL_SUCCESS.sendMessage(player, Pair.of("level", "" + worldOptions.getRequirementsLevelAmount()));
                    if(ConfigValue.TELEPORT_EFFECT_SOUNDS.get()){
                        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.4F, 1F);
                    }
                    // Math.max keeps the level non-negative; for example, level 12 with a
                    // requirement of 5 becomes 7.
                    player.setLevel(Math.max(0, player.getLevel()-worldOptions.getRequirementsLevelAmount()));
                }
            }
        }
        Bukkit.getScheduler().scheduleSyncDelayedTask(RandomTeleportPlugin.getInstance(), () -> {
            PlayerRandomTeleportEvent event = new PlayerRandomTeleportEvent(player, this, random, this.options);
            if(event.isCancelled()){
                this.cancel(player, Reason.UNKNOWN);
                return;
            }
            // A SUCCESS cancel unregisters the player from the handler but returns before
            // quitPlayer, so the player stays in the party and keeps slowness until the teleport
            // below removes it.
            this.cancel(player, Reason.SUCCESS);

            // A duration of Integer.MAX_VALUE lasts until it is removed after the teleport, where
            // it is replaced by 60 ticks (3 s).
            if(ConfigValue.TELEPORT_EFFECT_VISUAL.get()) player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1, false, false, false));
            if(ConfigValue.TELEPORT_EFFECT_SOUNDS.get()){
                player.playSound(player.getLocation(), Sound.BLOCK_PORTAL_TRAVEL, 0.1f, 1f);
            }
            MessagesManager.Message.TELEPORT_FOUND.sendMessage(player);
            // The 15-tick delay (0.75 s) lets the blindness and portal sound play before the move.
            Bukkit.getScheduler().runTaskLater(RandomTeleportPlugin.getInstance(), () -> {
                player.teleport(random);
                if(ConfigValue.TELEPORT_EFFECT_SLOWNESS.get()) player.removePotionEffect(PotionEffectType.SLOW);
                if(ConfigValue.TELEPORT_EFFECT_VISUAL.get()){
                    player.removePotionEffect(PotionEffectType.BLINDNESS);
                    player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 60, 1, false, false, false));
                }
                PlayerManager.setLastTeleport(player);
                MessagesManager.Message.TELEPORT_COMPLETE.sendMessage(player);
                MetricsManager.getRandomTPs().addCount(1);
                if(this.handler.isGroupTeleport()) MetricsManager.getGroupTPs().addCount(1);
                PlayerManager.setCooldown(player);
                // Releases this plugin's ticket on the destination chunk once the player has
                // arrived.
                random.getChunk().removePluginChunkTicket(RandomTeleportPlugin.getInstance());
            }, 15L);
        });
    }

    public void cancel(Reason reason){
        // Iterates a copy because each cancel removes the player from the party.
        List.copyOf(party.getPlayers()).forEach(x -> this.cancel(x, reason));
    }

    public void cancel(Player player, Reason reason){
        // Captured before anything changes; the lookup is interrupted only when this player is the
        // last in the party (size 1 before quitting).
        boolean runningCandidate = this.candidate != null && !this.candidate.isDone();
        if(this.candidate != null && (this.party.getPlayers().size() == 1))
            if(!this.candidate.isDone())
                this.candidate.cancel(true);
        this.handler.unregisterSearch(player);
        // SUCCESS stops after unregistering: there is no party removal, message or sound.
        if(reason.equals(Reason.SUCCESS)) return;
        this.quitPlayer(player);
        // Leaving by DECISION while a lookup is still running starts the player's cooldown.
        if(reason.equals(Reason.DECISION) && runningCandidate)
            PlayerManager.setCooldown(player);
        if(reason.equals(Reason.NOT_FOUND)){
            MessagesManager.Message.TELEPORT_NOT_FOUND.sendMessage(player);
        } else {
            MessagesManager.Message.TELEPORT_CANCELLED.sendMessage(player);
        }
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 0.6f);
        new PlayerCancelRandomTPEvent(player, this, reason);
        // The last player leaving ends the timer and deregisters the search.
        if(this.party.getPlayers().isEmpty()) this.stopTask();
    }

    /**
     * Can be called more than once: the null check and the list removal do nothing the second
     * time.
     */
    public void stopTask(){
        if(this.bukkitTask != null) this.bukkitTask.cancel();
        this.bukkitTask = null;
        SEARCH_LIST.remove(this);
    }

    protected void joinPlayer(Player player){
        // A player already in the party fails validation; slowness at amplifier 2 lasts until
        // quitPlayer or the teleport removes it.
        Validate.isTrue(!this.party.containsPlayer(player));
        this.party.addPlayer(player);
        if(ConfigValue.TELEPORT_EFFECT_SLOWNESS.get()){
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, Integer.MAX_VALUE, 2, false, false, false));
        }
    }

    protected void quitPlayer(Player player){
        // Requires membership, so a second non-success cancel for the same player fails here.
        Validate.isTrue(this.party.containsPlayer(player));
        this.party.removePlayer(player);
        if(ConfigValue.TELEPORT_EFFECT_SLOWNESS.get()){
            player.removePotionEffect(PotionEffectType.SLOW);
        }
    }

    /**
     * Returns true for an empty party and false at the first player refused.
     */
    public boolean canPlace(Party party, Location location){
        for(Player player : party.getPlayers()){
            if(!this.canPlace(player, location)) return false;
        }
        return true;
    }

    /**
     * Builds a stone placement at the location as this player and fires it; if any listener
     * cancels it, such as a region protection plugin, the location is refused. Nothing is placed
     * by this method itself.
     */
    public boolean canPlace(Player player, Location location){
        BlockPlaceEvent placeEvent = new BlockPlaceEvent(
                location.getBlock(),
                location.getBlock().getState(),
                location.getBlock().getRelative(BlockFace.DOWN),
                new ItemStack(Material.STONE),
                player,
                true,
                EquipmentSlot.HAND
        );
        Bukkit.getPluginManager().callEvent(placeEvent);
        if(placeEvent.isCancelled()) return false;
        placeEvent.setCancelled(true);
        return true;
    }

    /**
     * SUCCESS skips removal and messages, NOT_FOUND picks the not-found message, DECISION may set
     * a cooldown, and ERROR and UNKNOWN only send the cancelled message.
     */
    public static enum Reason{
        ERROR, NOT_FOUND, SUCCESS, DECISION, UNKNOWN
    }

    public TeleportationHandler getHandler() {
        return handler;
    }

    public Party getParty() {
        return party;
    }

    public List<Player> getPlayers() {
        return this.party.getPlayers();
    }

    public Options getOptions() {
        return options;
    }

    public boolean isGroupTeleport(){
        return this.getHandler().isGroupTeleport();
    }

    /**
     * World and handler are fixed at construction; searchTask stays null until a SearchTask is
     * built with these options.
     */
    public static class Options {
        @Nonnull private final World world;
        @Nonnull private final TeleportationHandler teleportationHandler;
        @Nonnull private SearchTask searchTask;

        public Options(@Nonnull World world, @Nonnull TeleportationHandler handler){
            // Only the world is validated; the handler is not checked here.
            Validate.notNull(world);
            this.world = world;
            this.teleportationHandler = handler;
        }

        @Nonnull
        public World getWorld() {
            return world;
        }

        @Nonnull
        public SearchTask getSearchTask() {
            return searchTask;
        }

        @Nonnull
        public TeleportationHandler getTeleportationHandler() {
            return teleportationHandler;
        }
    }

    /**
     * Keeps a player list without duplicates through the checks in add and remove; getPlayers
     * returns the live list, which is why callers that remove players while looping copy it first.
     */
    protected static class Party{

        private List<Player> players;

        public Party(){
            this.players = new ArrayList<>();
        }

        public Party(Collection<Player> players){
            this();
            this.players.addAll(players);
        }

        public List<Player> getPlayers() {
            return players;
        }

        public boolean containsPlayer(Player player){
            return this.players.contains(player);
        }

        protected void addPlayer(Player player){
            if(this.containsPlayer(player)) return;
            this.players.add(player);
        }

        protected void removePlayer(Player player){
            if(!this.containsPlayer(player)) return;
            this.players.remove(player);
        }

        /**
         * Each player receives the same placeholders.
         */
        public void sendMessage(MessagesManager.Message message, Pair<String, String>... placeholders){
            this.players.forEach(x -> message.sendMessage(x, placeholders));
        }

    }

}
