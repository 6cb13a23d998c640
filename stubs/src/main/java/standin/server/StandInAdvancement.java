// Part of the stand-in server: an advancement (org.bukkit.advancement.Advancement) with one criterion, and a
// player's progress on it.
package standin.server;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import org.bukkit.NamespacedKey;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;

/**
 * Each advancement here has one criterion, named after the last segment of its key's path. In the
 * game, some advancements have many criteria with their own names, such as
 * adventure/adventuring_time, which has one per biome.
 */
public class StandInAdvancement implements Advancement {
    /** The vanilla advancements the stand-in server knows (namespace minecraft). */
    static final List<String> VANILLA = List.of(
            "story/root", "story/mine_stone", "story/upgrade_tools", "story/smelt_iron", "story/obtain_armor", "story/lava_bucket",
            "story/iron_tools", "story/deflect_arrow", "story/form_obsidian", "story/mine_diamond", "story/enter_the_nether",
            "story/shiny_gear", "story/enchant_item", "story/cure_zombie_villager", "story/follow_ender_eye", "story/enter_the_end",
            "nether/root", "nether/return_to_sender", "nether/find_bastion", "nether/obtain_ancient_debris", "nether/fast_travel",
            "nether/find_fortress", "nether/obtain_crying_obsidian", "nether/distract_piglin", "nether/ride_strider",
            "nether/uneasy_alliance", "nether/loot_bastion", "nether/use_lodestone", "nether/netherite_armor", "nether/get_wither_skull",
            "nether/obtain_blaze_rod", "nether/charge_respawn_anchor", "nether/explore_nether", "nether/summon_wither",
            "nether/brew_potion", "nether/create_beacon", "nether/all_potions", "nether/create_full_beacon", "nether/all_effects",
            "end/root", "end/kill_dragon", "end/dragon_egg", "end/enter_end_gateway", "end/respawn_dragon", "end/dragon_breath",
            "end/find_end_city", "end/elytra", "end/levitate",
            "adventure/root", "adventure/kill_a_mob", "adventure/trade", "adventure/sleep_in_bed", "adventure/adventuring_time",
            "husbandry/root", "husbandry/breed_an_animal", "husbandry/plant_seed", "husbandry/tame_an_animal");

    private final NamespacedKey key;
    private final String criterion;

    public StandInAdvancement(NamespacedKey key) {
        this.key = key;
        String path = key.getKey();
        this.criterion = path.substring(path.lastIndexOf('/') + 1);
    }

    @Override public NamespacedKey getKey() { return key; }
    @Override public Collection<String> getCriteria() { return List.of(criterion); }

    @Override public String toString() { return "Advancement{" + key + "}"; }

    /** A player's progress: reads and writes the player's set of done advancements. */
    static final class Progress implements AdvancementProgress {
        private final StandInAdvancement advancement;
        private final Set<NamespacedKey> done;

        Progress(StandInAdvancement advancement, Set<NamespacedKey> done) {
            this.advancement = advancement;
            this.done = done;
        }

        @Override public Advancement getAdvancement() { return advancement; }
        @Override public boolean isDone() { return done.contains(advancement.key); }

        @Override
        public boolean awardCriteria(String criteria) {
            if (!advancement.criterion.equals(criteria)) return false;
            return done.add(advancement.key);
        }

        @Override
        public boolean revokeCriteria(String criteria) {
            if (!advancement.criterion.equals(criteria)) return false;
            return done.remove(advancement.key);
        }

        @Override public Collection<String> getRemainingCriteria() { return isDone() ? List.of() : List.of(advancement.criterion); }
        @Override public Collection<String> getAwardedCriteria() { return isDone() ? List.of(advancement.criterion) : List.of(); }
    }
}
