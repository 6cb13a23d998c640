package dev.dordera.spigot.server;

import org.bukkit.Bukkit;

/**
 * Minecraft server versions, oldest first, so comparisons follow the declaration order.
 */
public enum ServerVersion {

    /**
     * New versions must be appended at the end, because the comparisons use ordinal().
     */
    VERSION_1_17("1.17"),
    VERSION_1_17_1("1.17.1"),
    VERSION_1_18("1.18"),
    VERSION_1_18_1("1.18.1"),
    VERSION_1_18_2("1.18.2"),
    VERSION_1_19("1.19"),
    VERSION_1_19_1("1.19.1"),
    VERSION_1_19_2("1.19.2"),
    VERSION_1_19_3("1.19.3");

    private final String minecraftVersion;

    ServerVersion(String minecraftVersion) {
        this.minecraftVersion = minecraftVersion;
    }

    public String getMinecraftVersion() {
        return minecraftVersion;
    }

    public boolean isNewerThanOrEqual(ServerVersion serverVersion){
        return ordinal() >= serverVersion.ordinal();
    }

    public boolean isOlderThanOrEqual(ServerVersion serverVersion){
        return ordinal() <= serverVersion.ordinal();
    }

    /**
     * The running server's version, read from its Bukkit version ("1.19.3-R0.1-SNAPSHOT"), or null
     * when it is not one of these.
     */
    public static ServerVersion getServerVersion(){
        // "1.19.3-R0.1-SNAPSHOT" gives "1.19.3". Only an exact match counts, so "1.19.4" gives
        // null.
        String minecraftVersion = Bukkit.getBukkitVersion().split("-")[0];
        for(ServerVersion serverVersion : values()) if(serverVersion.minecraftVersion.equals(minecraftVersion)) return serverVersion;
        return null;
    }

}
