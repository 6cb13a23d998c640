/*
 * The server starts with the Vault integration switched on and the overworld requiring five
 * levels, which are taken from the player. The economy comes from the provider registered for
 * Vault. Each test makes an op with given levels and money, runs the command, accepts the
 * confirmation menu and checks the messages, levels, balance and world. The last test unregisters
 * the economy and puts it back in finally, so the tests share the same setup in any order.
 */
package dev.dordera.randomtp;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.Main;
import standin.server.StandInPlayer;

class CostsTest extends ServerTest {

    private static Economy economy;

    @BeforeAll
    static void setUp() throws Exception {
        // Only the overworld gets a level requirement; to-other-worlds lets the command take a
        // world name.
        start(Map.of("config.yml", """
                command:
                  to-other-worlds: true
                integrations:
                  vault:
                    enabled: true
                worlds:
                  world:
                    requirements:
                      level:
                        amount: 5
                        subtract: true
                """), "Vault");
        // Fetched once; the last test re-registers this same provider, so the field stays valid.
        economy = Bukkit.getServicesManager().getRegistration(Economy.class).getProvider();
    }

    private static StandInPlayer player(String name, int level, double money) {
        StandInPlayer player = op(name);
        player.setLevel(level);
        economy.depositPlayer(player, money);
        return player;
    }

    private static void confirm(StandInPlayer player) {
        assertTrue(player.getOpenInventory().getTitle().contains("Confirm action"));
        // Clicking slot 11 accepts the menu and lets the teleport go ahead.
        player.clickSlot(11);
    }

    @Test
    void levelsAndPriceAreConfirmedCheckedAndTaken() {
        StandInPlayer player = player("Payer", 7, 500);
        run(player, "randomtp");
        confirm(player);
        tick(600);
        String told = told(player);
        assertTrue(told.contains("You successfully paid 100.0 $ for RandomTP"), told);
        assertTrue(told.contains("You have paid 5 experience levels."), told);
        assertTrue(told.contains("You've been teleported to random location"), told);
        // Seven levels less the five required leave 2.
        assertEquals(2, player.getLevel());
        // 500 less the price of 100 leaves 400.
        assertEquals(400, economy.getBalance(player));
    }

    @Test
    void tooFewLevelsOrTooLittleMoney() {
        StandInPlayer player = player("Poor", 3, 50);
        run(player, "randomtp");
        confirm(player);
        assertTrue(told(player).contains("You must have 5 experience levels to do a RandomTP."));
        player.setLevel(9);
        run(player, "randomtp");
        confirm(player);
        assertTrue(told(player).contains("You don't have enough money, the price is 100.0 $ and you have 50.00 $"));
        // Failing on money leaves the levels untouched.
        assertEquals(9, player.getLevel());
    }

    @Test
    void moneyOrLevelsLostDuringTheSearchFailTheTeleport() {
        StandInPlayer player = player("Spender", 7, 150);
        run(player, "randomtp");
        confirm(player);
        // Taken after confirming, while the search runs: 150 less 100 leaves 50, below the price.
        economy.withdrawPlayer(player, 100);
        tick(600);
        assertTrue(told(player).contains("You don't have enough money, the price is 100.0 $ and you have 50.00 $"));
        // Neither the levels nor the world change when the payment fails at the end of the search.
        assertEquals(7, player.getLevel());
        assertEquals("world", player.getWorld().getName());

        // The levels are checked again before anything is paid.
        player = player("Loser", 9, 200);
        run(player, "randomtp");
        confirm(player);
        player.setLevel(1);
        tick(600);
        String told = told(player);
        assertTrue(told.contains("You must have 5 experience levels to do a RandomTP."), told);
        assertFalse(told.contains("You successfully paid"), told);
        // No money is taken either, since the level check failed first.
        assertEquals(200, economy.getBalance(player));
        assertEquals("world", player.getWorld().getName());
    }

    @Test
    void netherAndEndMustBeVisitedAndTheDragonKilled() {
        // Level 0 is enough here, because only the overworld asks for levels.
        StandInPlayer player = player("Explorer", 0, 10000);
        run(player, "randomtp world_nether");
        confirm(player);
        assertTrue(told(player).contains("You must discover the Nether before doing a RandomTP"));
        run(player, "randomtp world_the_end");
        confirm(player);
        assertTrue(told(player).contains("You must discover The End before doing a RandomTP"));
        // The end/root advancement counts as having visited The End; killing the dragon is still
        // needed.
        player.award(NamespacedKey.minecraft("end/root"));
        run(player, "randomtp world_the_end");
        confirm(player);
        assertTrue(told(player).contains("You must kill the dragon before doing a RandomTP"));
        Main.execute(server, "dragon kill", System.out);
        run(player, "randomtp world_the_end");
        confirm(player);
        tick(600);
        assertEquals("world_the_end", player.getWorld().getName());
        // 10000 less 9500 shows that the End teleport cost 500 here.
        assertEquals(9500, economy.getBalance(player));
    }

    @Test
    void vaultWithoutAnEconomyIsLeftOut() {
        Economy provider = economy;
        Bukkit.getServicesManager().unregister(Economy.class, provider);
        try {
            // On reload the Vault hook finds no economy provider and removes itself.
            run(server.getConsole(), "rtpreload");
            assertTrue(console().contains("No plugin is using Vault Economy API. Removing integration..."));
            StandInPlayer player = player("Free", 7, 0);
            run(player, "randomtp");
            // Only the level cost is left to confirm.
            confirm(player);
            tick(600);
            assertTrue(told(player).contains("You've been teleported to random location"));
        } finally {
            // Put back and reloaded even when an assertion fails, so the hook is restored for the
            // other tests.
            Bukkit.getServicesManager().register(Economy.class, provider, Bukkit.getPluginManager().getPlugin("Vault"), org.bukkit.plugin.ServicePriority.Normal);
            run(server.getConsole(), "rtpreload");
        }
    }

}
