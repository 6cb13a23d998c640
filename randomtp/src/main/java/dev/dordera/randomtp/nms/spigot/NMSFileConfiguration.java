/*
 * Reaches the Bukkit configuration comment, header and footer methods through reflection, choosing
 * which methods to look up by server version. load fills the static method handles, and each
 * helper then invokes its handle. The helpers return early or give null when a handle is missing,
 * and they print reflective failures instead of throwing them. setHeader uses its handle without a
 * null check, so load must run before it.
 */
package dev.dordera.randomtp.nms.spigot;

import dev.dordera.spigot.SpigotPlugin;
import dev.dordera.spigot.server.ServerVersion;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.FileConfigurationOptions;

public class NMSFileConfiguration {

    private static Method setComments , setInlineComments;
    private static Method setHeader, getHeader;
    private static Method setFooter, getFooter;

    public static void load() throws ClassNotFoundException, NoSuchMethodException {
        ServerVersion serverVersion = SpigotPlugin.getServerVersion();
        // Older servers only offer a single-string header and no comment API
        if(serverVersion.isOlderThanOrEqual(ServerVersion.VERSION_1_18_1)){
            // Null handles turn both comment setters into no-ops on these versions; the footer
            // handles are never assigned on this branch and stay null.
            setComments = null;
            setInlineComments = null;
            setHeader = FileConfigurationOptions.class.getMethod("header", String.class);
            getHeader = FileConfigurationOptions.class.getMethod("header");
        }else{
            // getMethod throws NoSuchMethodException if a method is absent, and load passes that
            // exception on to its caller.
            setComments = FileConfiguration.class.getMethod("setComments", String.class, List.class);
            setInlineComments = FileConfiguration.class.getMethod("setInlineComments", String.class, List.class);
            setHeader = FileConfigurationOptions.class.getMethod("setHeader", List.class);
            getHeader = FileConfigurationOptions.class.getMethod("getHeader");
            setFooter = FileConfigurationOptions.class.getMethod("setFooter", List.class);
            getFooter = FileConfigurationOptions.class.getMethod("getFooter");
        }
    }

    public static void setComments(FileConfiguration fileConfiguration, String key, String comment) {
        setComments(fileConfiguration, key, Arrays.asList(comment));
    }

    public static void setComments(FileConfiguration fileConfiguration, String key, List<String> comments){
        if(setComments == null) return;
        try {
            setComments.invoke(fileConfiguration, key, comments);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setInlineComments(FileConfiguration fileConfiguration, String key, String comment) {
        setInlineComments(fileConfiguration, key, Arrays.asList(comment));
    }

    public static void setInlineComments(FileConfiguration fileConfiguration, String key, List<String> comments){
        if(setInlineComments == null) return;
        try {
            setInlineComments.invoke(fileConfiguration, key, comments);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setHeader(FileConfiguration fileConfiguration, List<String> comments){
        // The handle's name shows which branch load took: setHeader takes a list, while the legacy
        // header method takes one string.
        if(setHeader.getName().equals("setHeader")){
            try {
                setHeader.invoke(fileConfiguration.options(), comments);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(setHeader.getName().equals("header")){
            String string = "";
            // For ["a", "b"] the loop builds "\na\nb" and replaceFirst removes the leading
            // newline, giving "a\nb"; an empty list leaves "".
            for(String s : comments) string = string + "\n" + s;
            string = string.replaceFirst("\n", "");
            try {
                setHeader.invoke(fileConfiguration.options(), string);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static List<String> getHeader(FileConfiguration fileConfiguration){
        // Null only when load has not run, because both branches of load assign getHeader.
        if(getHeader == null) return null;
        if(getHeader.getName().equals("getHeader")){
            try {
                // The unchecked cast relies on getHeader returning a list of strings on these
                // servers.
                return (List<String>) getHeader.invoke(fileConfiguration.options());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }else if(getHeader.getName().equals("header")){
            // The legacy single-string header is not split into a list, so servers up to 1.18.1
            // always get null here.
            return null;
        }
        return null;
    }

    public static List<String> getFooter(FileConfiguration fileConfiguration){
        // Null on servers up to 1.18.1, where load never assigns the footer handles, so these
        // versions read no footer.
        if(getFooter == null) return null;
        try {
            return (List<String>) getFooter.invoke(fileConfiguration.options());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setFooter(FileConfiguration fileConfiguration, List<String> comments){
        // On servers up to 1.18.1 the handle is null and the footer is silently not written.
        if(setFooter == null) return;
        try {
            setFooter.invoke(fileConfiguration.options(), comments);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
