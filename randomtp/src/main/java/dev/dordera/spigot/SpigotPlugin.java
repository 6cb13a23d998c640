/*
 * A subclass passes its resource id and the versions it supports, and onEnable compares the
 * running version with that list. On a mismatch the plugin disables itself; otherwise it sets the
 * enabled flag and calls the subclass's enable(). Then, unless enable() called
 * cancelAutomaticDownload, it starts an asynchronous check that reads the latest version, compares
 * it with isHigherVersion and saves a newer jar into the server's update folder. onDisable calls
 * disable() only after a successful enable. The detected server version is kept in one static
 * field shared by every subclass.
 */
package dev.dordera.spigot;

import dev.dordera.spigot.metrics.Metrics;
import dev.dordera.spigot.server.ServerVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Base of the Spigot plugins: checks the server version before enabling, and keeps the plugin up to
 * date with its Spigot resource.
 */
public abstract class SpigotPlugin extends JavaPlugin {

    // Where the latest version is read and the newest jar downloaded from (%d: the resource id);
    // settings, so a server of this machine can stand in for the public ones.
    public static final String VERSION_URL_PROPERTY = "dordera.update.version-url";
    public static final String DOWNLOAD_URL_PROPERTY = "dordera.update.download-url";
    private static final String DEFAULT_VERSION_URL = "https://api.spigotmc.org/legacy/update.php?resource=%d";
    private static final String DEFAULT_DOWNLOAD_URL = "https://api.spiget.org/v2/resources/%d/download";

    /**
     * Null until some subclass's onEnable has run, and also null when the running version is not
     * listed in ServerVersion.
     */
    private static ServerVersion serverVersion;

    private final int spigotResourceId;
    private final List<ServerVersion> supportedVersions;
    private String prefix = "";
    private boolean automaticDownload = true;
    private boolean enabled = false;
    private Metrics metrics;

    public SpigotPlugin(int spigotResourceId, ServerVersion... supportedVersions) {
        this.spigotResourceId = spigotResourceId;
        this.supportedVersions = Arrays.asList(supportedVersions);
    }

    public abstract void enable();

    public abstract void disable();

    @Override
    public void onEnable() {
        serverVersion = ServerVersion.getServerVersion();
        // A null version counts as unsupported, so an unknown server never reaches enable().
        if(serverVersion == null || !supportedVersions.contains(serverVersion)){
            Bukkit.getConsoleSender().sendMessage(getPrefix() + "§cThis server version (" + Bukkit.getBukkitVersion() + ") is not supported by " + getName() + " v" + getDescription().getVersion() + ".");
            // Disabling calls onDisable, which returns early because enabled is still false.
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        // Set before enable(), so a later onDisable calls disable().
        enabled = true;
        enable();
        // enable() may have cancelled it, when the configuration turns automatic updates off.
        if(automaticDownload) Bukkit.getScheduler().runTaskAsynchronously(this, this::automaticDownload);
    }

    @Override
    public void onDisable() {
        if(!enabled) return;
        enabled = false;
        disable();
    }

    private void automaticDownload(){
        try {
            // Only the first line of the answer is read and trimmed; an empty answer gives null
            // there, and the catch below reports the failure.
            String latestVersion = readURL(String.format(System.getProperty(VERSION_URL_PROPERTY, DEFAULT_VERSION_URL), spigotResourceId)).trim();
            // Downloads only when the remote version compares higher with the suffix counted: a
            // remote "2023.2" against a running "2023.2-SNAPSHOT" gives below 0, so nothing is
            // fetched.
            if(isHigherVersion(latestVersion, getDescription().getVersion(), false) <= 0) return;
            File updateFolder = getServer().getUpdateFolderFile();
            updateFolder.mkdirs();
            try(InputStream inputStream = new URL(String.format(System.getProperty(DOWNLOAD_URL_PROPERTY, DEFAULT_DOWNLOAD_URL), spigotResourceId)).openStream()){
                // Saved under the running jar's file name, replacing any earlier download, for the
                // server to use at its next start.
                Files.copy(inputStream, new File(updateFolder, getFile().getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Bukkit.getConsoleSender().sendMessage(getPrefix() + "§7Downloaded " + getName() + " v" + latestVersion + ". It will be used after the next restart.");
        } catch (Exception e) {
            Bukkit.getConsoleSender().sendMessage(getPrefix() + "§cCould not check for updates: " + e.getMessage());
        }
    }

    private static String readURL(String url) throws Exception {
        try(BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8))){
            return reader.readLine();
        }
    }

    /**
     * Compares two versions number by number ("2023.1" against "2023.2" gives below 0). With
     * ignoreSuffix, text after the numbers ("2023.2-SNAPSHOT") is left out of the comparison.
     */
    public int isHigherVersion(String version, String otherVersion, boolean ignoreSuffix){
        // The -1 limit keeps trailing empty pieces, and empty pieces, such as those from a leading
        // "v" or a trailing suffix, count as 0.
        String[] numbers = version.split("[^0-9]+", -1), otherNumbers = otherVersion.split("[^0-9]+", -1);
        // The shorter version is padded with zeros, so "1.2" and "1.2.0" tie on the numbers.
        int length = Math.max(numbers.length, otherNumbers.length);
        for(int i = 0; i < length; i++){
            int number = i < numbers.length && !numbers[i].isEmpty() ? Integer.parseInt(numbers[i]) : 0;
            int otherNumber = i < otherNumbers.length && !otherNumbers[i].isEmpty() ? Integer.parseInt(otherNumbers[i]) : 0;
            if(number != otherNumber) return Integer.compare(number, otherNumber);
        }
        // On a tie with the suffix counted, plain string order decides: "1.2.0" is above "1.2",
        // and "2023.2-SNAPSHOT" is above "2023.2".
        return ignoreSuffix ? 0 : version.compareTo(otherVersion);
    }

    /**
     * Takes effect only when called from enable(), since onEnable reads the flag right after it.
     */
    public void cancelAutomaticDownload(){
        this.automaticDownload = false;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSpigotResource(){
        return "https://www.spigotmc.org/resources/" + spigotResourceId + "/";
    }

    public void setupMetrics(int serviceId){
        // Creating Metrics already schedules its submissions on this plugin.
        this.metrics = new Metrics(this, serviceId);
    }

    public Metrics getMetrics() {
        return metrics;
    }

    public static ServerVersion getServerVersion() {
        return serverVersion;
    }

}
