// Part of the stand-in server (worlds): org.bukkit.boss.DragonBattle of an end world; the dragon lives until
// StandInWorld.killDragon().
package standin.server.world;

import org.bukkit.boss.DragonBattle;
import org.bukkit.entity.EnderDragon;
import standin.server.StandInWorld;

public class StandInDragonBattle implements DragonBattle {
    private volatile StandInDragon dragon;

    public StandInDragonBattle(StandInWorld world) { this.dragon = new StandInDragon(world); }

    @Override public EnderDragon getEnderDragon() { return dragon; }

    /** The living dragon, or null. */
    public StandInDragon getDragon() { return dragon; }

    /** Kills the dragon; false when there is none alive. */
    public boolean kill() {
        StandInDragon d = dragon;
        if (d == null) return false;
        d.die();
        dragon = null;
        return true;
    }
}
