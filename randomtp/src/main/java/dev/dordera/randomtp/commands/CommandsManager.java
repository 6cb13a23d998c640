package dev.dordera.randomtp.commands;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.config.ConfigValue;

import java.lang.reflect.Field;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.SimpleCommandMap;

public class CommandsManager {

    private static CommandMap commandMap;
    private static Command customCommand;

    public static void onEnable(){
        new NPCCommand(RandomTeleportPlugin.getInstance());
        new ReloadCommand(RandomTeleportPlugin.getInstance());
        new GenerateCommand(RandomTeleportPlugin.getInstance());
        loadCustomCommand();
    }

    public static void onDisable(){
        // The custom command exists only when enabled and registered without error, hence the null
        // check. Unregistering leaves its labels in the server's table, so they are taken out too.
        if(customCommand != null) {
            customCommand.unregister(commandMap);
            ((SimpleCommandMap) commandMap).getKnownCommands().values().removeIf(x -> x == customCommand);
        }
        customCommand = null;
        commandMap = null;
    }

    private static void loadCustomCommand(){
        // When disabled, `commandMap` and `customCommand` both stay null.
        if(!ConfigValue.COMMAND_ENABLED.get()) {return;}
        String cmd = ConfigValue.COMMAND_LABEL.get();
        try {
            // The server's command map is not exposed by the API, so it is read from the plugin manager
            Field cmdMap = Bukkit.getPluginManager().getClass().getDeclaredField("commandMap");
            cmdMap.setAccessible(true);
            commandMap = (CommandMap) cmdMap.get(Bukkit.getPluginManager());
            customCommand = new TeleportCommand(cmd);
            // The fallback prefix also makes the command reachable as `randomtp:<label>`.
            commandMap.register("randomtp", customCommand);
        } catch (Exception e) {
            // A failure is only printed. The plugin keeps running without the custom command.
            e.printStackTrace();
        }
    }

}
