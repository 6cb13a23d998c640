/*
 * Drives the plug-in's NPCs through the NPC plug-in: creating them by command, clicking personal
 * and group NPCs, saving and reloading their settings, and the error replies of the rtpnpc
 * command. The npc helper sends clicks through the server's npc console command. lastId finds the
 * NPC just created by taking the highest id the integration holds. Console output is captured for
 * the whole class, so the group test can find the metrics body printed before it is sent to an
 * address nothing listens on.
 */
package dev.dordera.randomtp;

import static org.junit.jupiter.api.Assertions.*;

import dev.dordera.randomtp.integration.IntegrationsManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.libs.LibraryConsole;
import standin.server.ConsoleOutput;
import standin.server.Main;
import standin.server.StandInPlayer;

class NPCTest extends ServerTest {

    /**
     * Receives everything printed to the console for the whole class, so later checks search all
     * of it.
     */
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeAll
    static void setUp() throws Exception {
        // Metrics data is printed before it is sent (to nowhere).
        System.setProperty("dordera.metrics.url", "http://127.0.0.1:1/");
        // Set before start so the metrics prints from the very start are kept.
        ConsoleOutput.set(new PrintStream(output, true));
        start(Map.of("../bStats/config.yml", "enabled: true\nserverUuid: test-server\nlogSentData: true\n"), "PlayerNPC");
        tick(20);
    }

    @AfterAll
    static void tearDown() {
        ConsoleOutput.set(null);
    }

    private static void npc(StandInPlayer player, String id, String click) {
        // Runs the npc console command with the player's name, the NPC id and the click side,
        // right or left; its own replies go to standard output.
        Main.execute(server, "npc " + player.getName() + " " + id + " " + click, System.out);
    }

    private static int lastId() {
        // Highest id in the integration's map; get() throws when there are no NPCs, so call it
        // only after one was created.
        return IntegrationsManager.getPlayerNPC().getMapNPC().keySet().stream().max(Integer::compare).get();
    }

    private static String sees(StandInPlayer player) {
        // Joins the lines LibraryConsole.where returns for the player, which the tests search for
        // NPC labels such as RIGHT CLICK.
        return String.join("\n", LibraryConsole.where(player));
    }

    @Test
    void personalNpcStartsASearchOnRightClick() {
        StandInPlayer maker = op("Maker");
        // The maker and the visitor later stand two blocks apart on both X and Z.
        maker.teleport(new Location(maker.getWorld(), 20, 66, 20));
        run(maker, "rtpnpc create world");
        assertTrue(told(maker).contains("NPC created successfully"));
        String id = String.valueOf(lastId());
        tick(1);
        // One tick lets the new NPC show its idle label.
        assertTrue(sees(maker).contains("RIGHT CLICK"), sees(maker));
        StandInPlayer visitor = server.join("Visitor");
        visitor.teleport(new Location(maker.getWorld(), 22, 66, 22));
        tick(1);
        // The first click fails because the visitor is not an operator and lacks randomtp.use.npc.
        npc(visitor, id, "right");
        assertTrue(told(visitor).contains("You don't have permissions to do this."));
        visitor.addPermission("randomtp.use.npc");
        npc(visitor, id, "right");
        assertTrue(told(visitor).contains("Started searching random location."));
        tick(5);
        // While the visitor's search runs, the label changes to offer cancelling.
        assertTrue(sees(visitor).contains("PUNCH TO CANCEL"), sees(visitor));
        tick(600);
        assertTrue(told(visitor).contains("You've been teleported to random location"));
    }

    @Test
    void groupNpcGathersThePlayersOnItsFloorBlock() {
        StandInPlayer first = op("First");
        Location spot = first.getLocation();
        // The group NPC is created where First stands, and Second is moved onto that same spot so
        // both are on the NPC's floor block.
        run(first, "rtpnpc create world group");
        String id = String.valueOf(lastId());
        StandInPlayer second = server.join("Second");
        second.teleport(spot);
        tick(1);
        // A single click by First starts one search for everyone gathered there.
        npc(first, id, "right");
        tick(600);
        assertTrue(told(first).contains("You've been teleported to random location"));
        assertTrue(told(second).contains("You've been teleported to random location"));
        // Both players land on the same location.
        assertEquals(first.getLocation(), second.getLocation());
        // Both teleports count as group teleports in the next metrics submission.
        tick(20 * 60 * 5);
        // Each player of the group counts once, so two players give value 2.
        assertTrue(output.toString().contains("{\"chartId\":\"grouptps\",\"data\":{\"value\":2}}"), output.toString());
    }

    @Test
    void npcSettingsAreSavedAndSurviveAReload() throws Exception {
        StandInPlayer admin = op("Admin");
        run(admin, "rtpnpc create world_nether");
        int id = lastId();
        // Five settings are changed; the replies are read only after two ticks have passed.
        run(admin, "rtpnpc setpermission " + id + " vip.rtp");
        run(admin, "rtpnpc setdestination " + id + " world_the_end");
        run(admin, "rtpnpc setglowingcolor " + id + " gold");
        run(admin, "rtpnpc setfollowgaze " + id + " false");
        run(admin, "rtpnpc setskin " + id + " minecraft Admin");
        tick(2);
        String told = told(admin);
        assertTrue(told.contains("Permission for NPC #" + id + " has been set as vip.rtp"), told);
        assertTrue(told.contains("Skin for NPC #" + id + " has been set as Admin"), told);
        // After the reload the checks read both the saved file and the NPC the integration now
        // holds.
        run(server.getConsole(), "rtpreload");
        tick(20);
        String section = "integrations.playernpc.npcs." + id + ".";
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file("config.yml"));
        assertEquals("vip.rtp", config.getString(section + "permission"));
        assertEquals("world_the_end", config.getString(section + "destination"));
        // The colour given in lower case is saved in upper case.
        assertEquals("GOLD", config.getString(section + "glowing-color"));
        assertFalse(config.getBoolean(section + "follow-gaze"));
        assertEquals("vip.rtp", IntegrationsManager.getPlayerNPC().getNPC(id).getPermission());
        // The skin set before the reload is still shown after it.
        assertTrue(sees(admin).contains("skin of Admin"), sees(admin));

        // Sneaking while left-clicking opens a menu whose slot 11 removes the NPC, as the reply
        // and the null lookup then show.
        admin.toggleSneak();
        npc(admin, "" + id, "left");
        admin.clickSlot(11);
        assertTrue(told(admin).contains("NPC removed successfully"));
        assertNull(IntegrationsManager.getPlayerNPC().getNPC(id));
    }

    @Test
    void commandErrors() {
        StandInPlayer admin = op("Careless");
        run(admin, "rtpnpc");
        assertTrue(told(admin).contains("RandomTP NPC commands:"));
        run(admin, "rtpnpc create");
        assertTrue(told(admin).contains("Usage: /rtpnpc create (world) [personal/group]"));
        run(admin, "rtpnpc create nowhere");
        assertTrue(told(admin).contains("This world doesn't exist."));
        run(admin, "rtpnpc remove");
        assertTrue(told(admin).contains("You need to specify (id) of the NPC"));
        run(admin, "rtpnpc remove abc");
        assertTrue(told(admin).contains("Specified id 'abc' is not valid."));
        run(admin, "rtpnpc remove 99");
        assertTrue(told(admin).contains("No NPC with id #99 was found."));
        run(admin, "rtpnpc create world");
        int id = lastId();
        // Clears the creation reply so the next check sees only the colour error.
        told(admin);
        // bold is a chat formatting code, not a colour, so it is refused.
        run(admin, "rtpnpc setglowingcolor " + id + " bold");
        assertTrue(told(admin).contains("Color 'bold' is not recognized."));
        run(admin, "rtpnpc setskin " + id + " minecraft");
        assertTrue(told(admin).contains("Usage: /rtpnpc setskin (id) (minecraft/mineskin) (skin)"));
        // rename is not an rtpnpc subcommand, so the general fallback reply is given.
        run(admin, "rtpnpc rename " + id);
        assertTrue(told(admin).contains("Incorrect command. Use '/randomtp' to see the command list."));
        // From the console even the bare command is refused.
        run(server.getConsole(), "rtpnpc");
        assertTrue(console().contains("You must be a player to do this."));
        StandInPlayer guest = server.join("NoAdmin");
        run(guest, "rtpnpc create world");
        assertTrue(told(guest).contains("You don't have permissions to do this."));
    }

}
