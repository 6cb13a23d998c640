package dev.dordera.randomtp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dev.dordera.randomtp.config.ConfigManager;
import dev.dordera.randomtp.teleportation.WorldOptions;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;

import standin.server.StandInServer;
import standin.server.StandInPlayer;

/**
 * Runs the plug-in on the stand-in server, in this process, loaded from the build's classes the way
 * the server loads a jar. One server per test class (each class runs in a JVM of its own).
 */
public abstract class ServerTest {

    protected static StandInServer server;
    protected static File folder;

    /**
     * Starts a server with these stand-in plug-ins; the files given are written into RandomTP's data
     * folder (or, with a path starting "../", beside it) first.
     */
    protected static void start(Map<String, String> files, String... standInPlugins) throws IOException {
        // A new folder for each class; the files are written before the server starts, so the
        // plug-in reads them when it enables.
        folder = Files.createTempDirectory("randomtp").toFile();
        for(Map.Entry<String, String> file : files.entrySet()) write(file.getKey(), file.getValue());
        server = StandInServer.start(folder);
        // Loaded before RandomTP, so it finds them when it enables.
        for(String name : standInPlugins) server.loadStandInPlugin(name);
        // A relative path: the tests must run with the module folder as working directory.
        server.loadPlugin(new File("target/classes"));
        server.enablePlugins();
    }

    protected static void start(String... standInPlugins) throws IOException {
        start(Map.of(), standInPlugins);
    }

    // Players of one test do not stand in the way of the next one.
    @AfterEach
    void quitPlayers() {
        // Everyone is quit, so player counts, cooldowns and searches start anew.
        server.getStandInPlayers().forEach(server::quit);
    }

    @AfterAll
    static void stopServer() {
        if(server != null) server.stop();
    }

    protected static File file(String path) {
        // normalize() resolves "../": "../bStats/config.yml" ends up in plugins/bStats/config.yml.
        return new File(folder, "plugins/RandomTP/" + path).toPath().normalize().toFile();
    }

    protected static String read(String path) throws IOException {
        return Files.readString(file(path).toPath());
    }

    protected static void write(String path, String text) throws IOException {
        // Creates the folders of nested or "../" paths.
        file(path).getParentFile().mkdirs();
        Files.writeString(file(path).toPath(), text);
    }

    /**
     * Changes one setting of config.yml in memory and reloads the worlds' options from it.
     */
    protected static void configure(String path, Object value) {
        ConfigManager.CONFIG.getFileConfiguration().set(path, value);
        // The worlds' options are rebuilt from the whole file, so a change under worlds.* counts
        // at once.
        WorldOptions.loadWorlds(ConfigManager.CONFIG.getFileConfiguration());
    }

    protected static StandInPlayer op(String name) {
        StandInPlayer player = server.join(name);
        // Operators have every permission and skip the cooldown.
        player.setOp(true);
        return player;
    }

    protected static void run(CommandSender sender, String line) {
        server.dispatch(sender, line);
    }

    protected static void tick(int ticks) {
        server.tick(ticks);
    }

    /**
     * Everything the player was told since the last call, chat and action bar, without colours.
     */
    protected static String told(StandInPlayer player) {
        List<String> lines = new ArrayList<>(player.getMessages());
        lines.addAll(player.getActionBars());
        // Cleared, so the next call returns only newer messages.
        player.clearMessages();
        return ChatColor.stripColor(String.join("\n", lines));
    }

    protected static String console() {
        String text = ChatColor.stripColor(String.join("\n", server.getConsole().getMessages()));
        // Cleared, so the next call returns only newer output.
        server.getConsole().clearMessages();
        return text;
    }

}
