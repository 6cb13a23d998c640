/*
 * Builds the plugin's commands on construction. The NPC-creation command is built only when the
 * NPC dependency is present, the reload command always, and the main random-teleport command under
 * a name read from the config. That main command is put into the server's command map by
 * reflection, so its name can come from the config.
 */
package dev.dordera.randomtp.commands;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.config.ConfigManager;
import dev.dordera.randomtp.dependencies.DependenciesManager;

import java.lang.reflect.Field;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;

public class CommandsManager {

    private RandomTeleportPlugin randomTeleportPlugin;
    private CreateRandomTPNPCCommand createRandomTPNPCCommand;
    private RandomTPReloadCommand randomTPReloadCommand;

    public CommandsManager(RandomTeleportPlugin randomTeleportPlugin){
        this.randomTeleportPlugin = randomTeleportPlugin;
        if(DependenciesManager.isPlayerNPCDependency()) createRandomTPNPCCommand = new CreateRandomTPNPCCommand(randomTeleportPlugin);
        randomTPReloadCommand = new RandomTPReloadCommand(randomTeleportPlugin);
        loadCustomCommand();
    }

    // Registers the command under the name set in the config through the server's command map
    private void loadCustomCommand(){
        String cmd = ConfigManager.getConfig().getString("command");
        new RandomTPCommand(cmd);
        try {
            // Reads the private commandMap field of the plugin manager's class. If the field is
            // absent or unreadable, a stack trace is printed and the main command stays
            // unregistered.
            final Field cmdMap = Bukkit.getPluginManager().getClass().getDeclaredField("commandMap");
            cmdMap.setAccessible(true);
            CommandMap map = (CommandMap) cmdMap.get(Bukkit.getPluginManager());
            Command command = new RandomTPCommand(cmd);
            // "randomtp" is the fallback prefix, so the command can also be reached as
            // randomtp:<name>.
            map.register("randomtp", command);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public RandomTeleportPlugin getRandomTeleportPlugin() {
        return randomTeleportPlugin;
    }
}
