// Part of the stand-in server: the console (org.bukkit.command.ConsoleCommandSender). Messages are recorded as sent
// (with colour codes) and printed at once without them.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

public class StandInConsole implements ConsoleCommandSender {
    private final Server server;
    private final List<String> messages = new ArrayList<>();
    private final Spigot spigot = new Spigot() {
        @Override public void sendMessage(BaseComponent component) { StandInConsole.this.sendMessage(StandInServer.text(component)); }
        @Override public void sendMessage(BaseComponent... components) { StandInConsole.this.sendMessage(StandInServer.text(components)); }
    };

    StandInConsole(Server server) { this.server = server; }

    @Override
    public void sendMessage(String message) {
        if (message == null) return;
        synchronized (messages) { messages.add(message); }
        ConsoleOutput.println(ChatColor.stripColor(message));
    }

    @Override
    public void sendMessage(String... messages) { for (String message : messages) sendMessage(message); }

    /** What was sent to the console, with its colour codes. */
    public List<String> getMessages() { synchronized (messages) { return new ArrayList<>(messages); } }

    public void clearMessages() { synchronized (messages) { messages.clear(); } }

    @Override public Server getServer() { return server; }
    @Override public String getName() { return "CONSOLE"; }
    @Override public Spigot spigot() { return spigot; }
    /**
     * Every name counts as set here, while Bukkit's PermissibleBase counts only nodes present in
     * the sender's calculated permissions.
     */
    @Override public boolean isPermissionSet(String name) { return true; }
    @Override public boolean hasPermission(String name) { return true; }
    @Override public boolean isOp() { return true; }
    @Override public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of server console"); }
}
