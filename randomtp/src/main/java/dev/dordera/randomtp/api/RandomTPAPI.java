/*
 * Static entry points for other plugins: find a random location as a future, start or cancel a
 * player's search, and query or clear cooldowns and messages. Each method rejects null required
 * arguments through Validate, which throws IllegalArgumentException, then delegates to
 * FindLocation, SearchTask, TeleportationHandler, PlayerManager or MessagesManager.
 */
package dev.dordera.randomtp.api;

import dev.dordera.randomtp.messages.MessagesManager;
import dev.dordera.randomtp.player.PlayerManager;
import dev.dordera.randomtp.teleportation.FindLocation;
import dev.dordera.randomtp.teleportation.SearchTask;
import dev.dordera.randomtp.teleportation.TeleportationHandler;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.Validate;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class RandomTPAPI {

    /**
     * The callback is attached with thenAccept, so it runs only if the future completes normally;
     * the original future is returned rather than the chained stage, so callers still get the
     * location even if the callback throws.
     */
    public static CompletableFuture<Location> getRandomLocation(@Nonnull SearchTask.Options options, Consumer<Location> action){
    	CompletableFuture<Location> completableFuture = getRandomLocation(options);
    	if(action != null) completableFuture.thenAccept(location -> action.accept(location));
    	return completableFuture;
    }

    public static CompletableFuture<Location> getRandomLocation(@Nonnull SearchTask.Options options){
		Validate.notNull(options);
		return FindLocation.getRandomLocation(options);
	}

	/**
	 * Despite its name this only starts a search, exactly like searchRandomLocation.
	 */
	@Deprecated
	public static void teleport(@Nonnull Player player, @Nonnull World world){
    	searchRandomLocation(player, world);
	}

	public static void searchRandomLocation(@Nonnull Player player, @Nonnull World world){
    	Validate.notNull(player); Validate.notNull(world);
    	// A player whose search is already running is ignored silently, so repeated calls never
    	// start a second task.
    	if(isSearching(player)) return;
    	// The player's own handler both registers the search and is passed into its options;
    	// start() runs on the task that registerSearch returns.
    	TeleportationHandler.getPlayerPersonalHandler(player).registerSearch(player, new SearchTask.Options(world, TeleportationHandler.getPlayerPersonalHandler(player))).start();
	}

	public static boolean isSearching(@Nonnull Player player){
		Validate.notNull(player);
		return SearchTask.isSearching(player);
	}

	public static void cancelSearching(@Nonnull Player player){
    	cancelSearching(player, null);
	}

	public static void cancelSearching(@Nonnull Player player, @Nullable SearchTask.Reason reason){
    	Validate.notNull(player);
    	// A null reason becomes UNKNOWN, so the task never receives null; with no running search
    	// the call then does nothing.
    	if(reason == null) reason = SearchTask.Reason.UNKNOWN;
    	SearchTask searchTask = SearchTask.getSearching(player);
    	if(searchTask == null) return;
    	searchTask.cancel(player, reason);
	}

	public static void cancelCooldown(@Nonnull Player player){
    	Validate.notNull(player);
		PlayerManager.cancelCooldown(player);
	}

	public static Integer getCooldown(@Nonnull Player player){
    	Validate.notNull(player);
    	return PlayerManager.getCooldown(player);
	}

	public static Boolean hasCooldown(@Nonnull Player player){
    	Validate.notNull(player);
    	// -1 is the value meaning no cooldown: a cooldown of 30 gives true, -1 gives false.
    	return !getCooldown(player).equals(-1);
	}

	public static MessagesManager.Message getMessage(@Nonnull String code){
		Validate.notNull(code);
		// Codes are upper-cased before lookup, so "abc" and "ABC" find the same message.
		return MessagesManager.Message.getMessage(code.toUpperCase());
	}

}
