// Stand-in for the Bukkit API (org.bukkit.boss.DragonBattle): only the members the plug-in and the stand-ins call.
package org.bukkit.boss;

import org.bukkit.entity.EnderDragon;

public interface DragonBattle {
    EnderDragon getEnderDragon();
}
