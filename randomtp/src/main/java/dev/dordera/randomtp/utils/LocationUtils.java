/*
 * Static helpers for world names, border checks, flooring and reading stored locations; none of
 * them keeps any state.
 */
package dev.dordera.randomtp.utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldBorder;

public class LocationUtils {

    /**
     * A world's name as players read it: "world_the_end" gives "The End", "world" gives "World".
     */
    public static String getReplacedWorldName(String worldName){
        // The prefix check ignores case, so "WORLD_nether" loses its prefix too; each word keeps
        // its own case apart from its first letter.
        String name = worldName.toLowerCase().startsWith("world_") ? worldName.substring("world_".length()) : worldName;
        StringBuilder replaced = new StringBuilder();
        for(String word : name.split("_")){
            // Skips the empty pieces that doubled underscores leave, so "my__farm" gives "My
            // Farm".
            if(word.isEmpty()) continue;
            if(replaced.length() > 0) replaced.append(" ");
            replaced.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return replaced.toString();
    }

    public static boolean isOutsideOfBorder(World world, double x, double z){
        WorldBorder worldBorder = world.getWorldBorder();
        // getSize is the side length of the square border, so with size 1000 centred on 0,0 any x
        // or z past 500 either way is outside, while exactly 500 is still inside.
        double radius = worldBorder.getSize() / 2;
        Location center = worldBorder.getCenter();
        return x > center.getX() + radius || x < center.getX() - radius || z > center.getZ() + radius || z < center.getZ() - radius;
    }

    public static int floor(double value){
        // Math.floor comes first, so -0.5 gives -1 where a plain cast would give 0.
        return (int) Math.floor(value);
    }

    /**
     * Reads a location the older version stored as one string: "world;x;y;z;yaw;pitch" (yaw and
     * pitch may be left out).
     */
    public static Location serialize(String string){
        String[] parts = string.split(";");
        World world = Bukkit.getWorld(parts[0]);
        Location location = new Location(world, Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
        // Yaw and pitch are read only when both are given, that is with six or more parts;
        // otherwise both stay 0.
        if(parts.length > 5){
            location.setYaw(Float.parseFloat(parts[4]));
            location.setPitch(Float.parseFloat(parts[5]));
        }
        return location;
    }

}
