/*
 * Offers static entry points for other plugins. Each call checks its arguments with Validate,
 * which throws on null, and then forwards either to the plugin's getRandomLocation or to the User
 * looked up for the player.
 */
package dev.dordera.randomtp.api;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.player.users.User;

import java.util.function.Consumer;

import org.apache.commons.lang.Validate;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.Player;

public class RandomTPAPI {

    public static void getRandomLocation(World world, Consumer<Location> action){
        Validate.notNull(world, "World must be not null");
        // The plugin runs this callback on the main thread, and it may receive null when the
        // single attempt fails.
        RandomTeleportPlugin.getInstance().getRandomLocation(world, location -> {
            action.accept(location);
        });
    }

    public static void teleport(Player player, World world, Biome biome){
        Validate.notNull(player, "Player must be not null");
        Validate.notNull(world, "World must be not null");
        // A null biome is allowed; it is what the two-argument overload passes.
        User.getUser(player).teleportTo(world, biome);
    }

    public static void teleport(Player player, World world){
        teleport(player, world, null);
    }

    public static void cancelCooldown(Player player){
        Validate.notNull(player, "Player must be not null");
        User.getUser(player).cancelCooldown();
    }

    public static Integer getCooldown(Player player){
        Validate.notNull(player, "Player must be not null");
        return User.getUser(player).getCooldown();
    }

}
