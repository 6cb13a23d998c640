package dev.dordera.randomtp.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

public class ColorUtils {

    /**
     * Translates the '&' colour codes the configuration files use into the ones Minecraft shows.
     */
    public static String color(String string){
        return ChatColor.translateAlternateColorCodes('&', string);
    }

    /**
     * Returns a new list and leaves the given one as it is.
     */
    public static List<String> color(List<String> strings){
        List<String> colored = new ArrayList<>();
        strings.forEach(x -> colored.add(color(x)));
        return colored;
    }

    /**
     * Tells whether a text already has its colour codes translated, or still holds the '&' codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    public @interface Colored {
        // The annotation is kept in source only. It marks texts for readers and changes nothing at
        // run time.
        boolean colored();
    }

}
