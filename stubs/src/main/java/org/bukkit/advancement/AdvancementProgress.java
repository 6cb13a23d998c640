// Stand-in for the Bukkit API (org.bukkit.advancement.AdvancementProgress).
package org.bukkit.advancement;

import java.util.Collection;

public interface AdvancementProgress {
    Advancement getAdvancement();
    boolean isDone();
    boolean awardCriteria(String criteria);
    boolean revokeCriteria(String criteria);
    Collection<String> getRemainingCriteria();
    Collection<String> getAwardedCriteria();
}
