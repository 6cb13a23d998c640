/*
 * Checks that an old-layout config.yml, written into the data folder before the plug-in is
 * enabled, is rewritten into the current layout of config.yml and messages.yml. setUp starts the
 * server once with that file and the NPC plug-in, then lets twenty ticks pass. It then reads both
 * files back from disk into the shared static configurations. The tests only assert on those
 * snapshots, so the order they run in does not matter.
 */
package dev.dordera.randomtp;

import static org.junit.jupiter.api.Assertions.*;

import dev.dordera.randomtp.integration.IntegrationsManager;
import dev.dordera.randomtp.teleportation.handlers.npc.RandomTPNPC;

import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An older version's config.yml on disk is migrated when the plug-in is enabled.
 */
class LegacyConfigTest extends ServerTest {

    /**
     * Loaded once after the migration has run; the tests share these and never write to them.
     */
    private static YamlConfiguration config, messages;

    @BeforeAll
    static void setUp() throws Exception {
        // The old file mixes keys that have a new name, a nested max.z beside a flat max-x, a key
        // no mapping covers, message texts, numbered sign lines and NPC and economy sections; each
        // group is checked by one test below.
        start(Map.of("config.yml", """
                autoUpdate: false
                cooldown-sec: 12
                max-search-sec: 20
                invincible-seconds: 3
                command: rtp
                command-all-worlds: true
                avoid-blocks:
                - CACTUS
                worlds:
                  world:
                    disable-command: true
                    world-command: world_nether
                    max-x: 300
                    max:
                      z: 400
                    min-z: 500
                    price: 5.0
                    prevent-regions: true
                    price-text: 7
                messages:
                  prefix: '&cOld'
                  teleport:
                    started: '&eOld started'
                sign-line:
                  '1': '[old]'
                  '3': click
                dependencies:
                  playernpc:
                    glowing-color:
                      searching: RED
                    npcs:
                      '1':
                        world: world_nether
                        location: world;10.5;70;-3.5;90;0
                        skin:
                          value: old-texture
                          signature: old-signature
                      '2':
                        world: world
                        glowing-color: BLUE
                  vault:
                    enabled: true
                    messages:
                      no-balance: old balance
                """), "PlayerNPC");
        // Twenty ticks pass before reading, so the snapshot holds the files as they are after the
        // enable and its first ticks.
        tick(20);
        // Read from disk rather than from the plug-in's memory, so these show what was actually
        // saved.
        config = YamlConfiguration.loadConfiguration(file("config.yml"));
        messages = YamlConfiguration.loadConfiguration(file("messages.yml"));
    }

    @Test
    void settingsMoveToTheirNewKeys() {
        // The camel-case autoUpdate false is read here under the hyphenated auto-update.
        assertFalse(config.getBoolean("auto-update"));
        assertEquals(12, config.getInt("teleport.timer.cooldown"));
        assertEquals(20, config.getInt("teleport.timer.max-search"));
        assertEquals(3, config.getInt("teleport.timer.invincible"));
        assertEquals("rtp", config.getString("command.label"));
        assertTrue(config.getBoolean("command.to-other-worlds"));
        // Every old top-level key must be gone after the move; the key is passed as the failure
        // message, so a failure names the key that stayed.
        for(String old : List.of("autoUpdate", "cooldown-sec", "command-all-worlds", "avoid-blocks", "messages", "sign-line", "dependencies"))
            assertFalse(config.contains(old), old);
        // The old command value rtp must still register a command under that label.
        assertNotNull(server.getCommandMap().getCommand("rtp"));
    }

    @Test
    void worldKeysMove() {
        // disable-command true becomes command.enabled false, so the meaning flips along with the
        // key.
        assertFalse(config.getBoolean("worlds.world.command.enabled"));
        assertEquals("world_nether", config.getString("worlds.world.command.destination"));
        assertEquals(300, config.getInt("worlds.world.coordinates.max.x"));
        // The nested max.z form and the flat max-x form both end up under coordinates.
        assertEquals(400, config.getInt("worlds.world.coordinates.max.z"));
        assertEquals(500, config.getInt("worlds.world.coordinates.min.z"));
        assertEquals(5.0, config.getDouble("worlds.world.requirements.money.amount"));
        assertTrue(config.getBoolean("worlds.world.prevent.protected-regions"));
        assertFalse(config.contains("worlds.world.disable-command"));
        assertFalse(config.contains("worlds.world.max-x"));
        // The old global block list replaces the own list of every world the old file had.
        assertEquals(List.of("CACTUS"), config.getStringList("worlds.world.prevent.blocks"));
        // A key no mapping covers is left as it is.
        assertEquals(7, config.getInt("worlds.world.price-text"));
    }

    @Test
    void messagesAndSignLinesMoveToTheMessagesFile() {
        // Message keys become upper case with the path kept: teleport.started becomes
        // TELEPORT.STARTED.
        assertEquals("&cOld", messages.getString("PREFIX"));
        assertEquals("&eOld started", messages.getString("TELEPORT.STARTED"));
        // The economy messages leave config.yml for INTEGRATIONS.VAULT in messages.yml, with the
        // hyphen of no-balance turned into an underscore.
        assertEquals("old balance", messages.getString("INTEGRATIONS.VAULT.NO_BALANCE"));
        // The old sign lines were keyed by number; only 1 and 3 were set, so 2 and 4 become empty
        // strings and the list has four entries.
        assertEquals(List.of("[old]", "", "click", ""), messages.getStringList("SIGN.TEXT.IDLE"));
    }

    @Test
    void npcsAndVaultMoveToIntegrations() {
        assertTrue(config.getBoolean("integrations.vault.enabled"));
        // Only the messages part of the vault section moves out; enabled stays in config.yml.
        assertFalse(config.contains("integrations.vault.messages"));
        // The old world key of an NPC becomes its destination.
        assertEquals("world_nether", config.getString("integrations.playernpc.npcs.1.destination"));
        // The semicolon-separated string becomes a stored Location: world;10.5;70;-3.5;90;0 gives
        // world world, x 10.5, y 70, z -3.5, yaw 90.
        Location location = (Location) config.get("integrations.playernpc.npcs.1.location");
        assertEquals("world", location.getWorld().getName());
        assertEquals(10.5, location.getX());
        assertEquals(-3.5, location.getZ());
        assertEquals(90, location.getYaw());
        // The old shared glowing colour becomes the colour of each NPC that has none.
        assertEquals("RED", config.getString("integrations.playernpc.npcs.1.glowing-color"));
        assertEquals("BLUE", config.getString("integrations.playernpc.npcs.2.glowing-color"));
        // The migrated NPC is loaded as the current version's.
        RandomTPNPC npc = IntegrationsManager.getPlayerNPC().getNPC(1);
        // The NPC sends players to its destination world, not to the world it stands in.
        assertEquals("world_nether", npc.getWorldOptions().getWorld().getName());
        assertEquals(location, npc.getLocation());
    }

}
