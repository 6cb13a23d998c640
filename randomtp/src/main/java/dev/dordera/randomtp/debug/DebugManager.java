/*
 * Sends debug lines only while the DEBUG config value is on and only to senders that are
 * operators; the overload without a sender sends to the server console.
 */
package dev.dordera.randomtp.debug;

import dev.dordera.randomtp.config.ConfigValue;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class DebugManager {

    public static boolean isDebugEnabled(){
        return ConfigValue.DEBUG.get();
    }

    public static void debug(CommandSender sender, String message){
        if(!isDebugEnabled()) return;
        if(!sender.isOp()) return;
        sender.sendMessage("§c[RTP-DEBUG] §7" + message);
    }

    public static void debug(String message){
        debug(Bukkit.getConsoleSender(), message);
    }

}
