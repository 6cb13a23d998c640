/*
 * Writes YAML comments and headers through whichever Bukkit API the running server has, by calling
 * methods found with reflection. load must run first: it resolves header(String) on servers up to
 * 1.17.1, which have no comment support, and setComments plus setHeader(List) on newer ones.
 * setHeader picks how to pass its lines from the parameter type of the method load found.
 */
package dev.dordera.randomtp.nms.spigot;

import dev.dordera.spigot.SpigotPlugin;
import dev.dordera.spigot.server.ServerVersion;

import java.lang.reflect.Method;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.FileConfigurationOptions;

public class NMSFileConfiguration {

    private static Method setComments;
    private static Method setHeader;

    public static void load() throws ClassNotFoundException, NoSuchMethodException {
        ServerVersion serverVersion = SpigotPlugin.getServerVersion();
        if(serverVersion.isOlderThanOrEqual(ServerVersion.VERSION_1_17_1)) {
            // A null method here makes setComments a silent no-op on older servers.
            setComments = null;
            setHeader = FileConfigurationOptions.class.getMethod("header", String.class);
        }else {
            setComments = FileConfiguration.class.getMethod("setComments", String.class, List.class);
            setHeader = FileConfigurationOptions.class.getMethod("setHeader", List.class);
        }
    }

    public static void setComments(FileConfiguration fileConfiguration, String key, List<String> strings){
        if(setComments == null) return;
        try {
            setComments.invoke(fileConfiguration, key, strings);
        } catch (Exception e) {
            // Reflection failures are printed and swallowed, so the configuration is simply left
            // without the comment.
            e.printStackTrace();
        }
    }

    public static void setHeader(FileConfiguration fileConfiguration, List<String> strings){
        // The parameter type of the resolved method, not the server version, selects the branch.
        if(setHeader.getParameterTypes()[0].equals(List.class)){
            try {
                setHeader.invoke(fileConfiguration.options(), strings);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(setHeader.getParameterTypes()[0].equals(String.class)){
            // Lines are joined with a leading newline each, then the first newline is dropped:
            // ["A","B"] gives "\nA\nB" and then "A\nB". An empty list yields "".
            String string = "";
            for(String s : strings){
                string += "\n" + s;
            }
            string = string.replaceFirst("\\n", "");
            try {
                setHeader.invoke(fileConfiguration.options(), string);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
