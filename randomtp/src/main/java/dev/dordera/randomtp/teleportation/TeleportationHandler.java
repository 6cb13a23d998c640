/*
 * Maps each teleport source, whether a player, sign or NPC, to one handler in a static registry,
 * and starts random teleports for it. teleportTo runs the world and player checks in order, stops
 * at the first failure with a message, and otherwise creates and starts a SearchTask through the
 * subclass's registerSearch. confirmTeleport puts a confirmation screen in front of teleportTo for
 * worlds with a money or level cost. getLocation and getCancelDistance supply the anchor and range
 * that SearchTask uses to cancel players who walk away.
 */
package dev.dordera.randomtp.teleportation;

import com.mojang.datafixers.util.Pair;

import dev.dordera.randomtp.api.events.PlayerStartSearchingRandomTPEvent;
import dev.dordera.randomtp.integration.IntegrationsManager;
import dev.dordera.randomtp.integration.integrations.Vault;
import dev.dordera.randomtp.messages.MessagesManager;
import dev.dordera.randomtp.player.PlayerManager;
import dev.dordera.randomtp.teleportation.handlers.npc.RandomTPNPC;
import dev.dordera.randomtp.utils.ColorUtils;
import dev.dordera.randomtp.utils.ItemBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang.Validate;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;

public abstract class TeleportationHandler<T> {

    /**
     * Keyed by the source object itself, so that object's equals and hashCode decide which handler
     * is found.
     */
    private final static Map<Object, TeleportationHandler> MAP = new HashMap<>();

    public static <T> PersonalTeleportationHandler<T> registerPersonalHandler(@Nonnull Type<T> type, @Nonnull T value){
        Validate.notNull(type);
        Validate.notNull(value);

        PersonalTeleportationHandler<T> personalTeleportationHandler = new PersonalTeleportationHandler<>(type, value);
        // putIfAbsent keeps an existing handler for the value; the new handler is still returned
        // but is not stored.
        MAP.putIfAbsent(value, personalTeleportationHandler);
        return personalTeleportationHandler;
    }

    public static <T> GroupTeleportationHandler<T> registerGroupHandler(@Nonnull Type<T> type, @Nonnull T value){
        Validate.notNull(type);
        Validate.notNull(value);
        // Of the built-in types, only NPC allows group teleport.
        Validate.isTrue(type.allowGroupTP, "This teleportation handler do not support GroupTP");

        GroupTeleportationHandler<T> groupTeleportationHandler = new GroupTeleportationHandler<>(type, value);
        MAP.putIfAbsent(value, groupTeleportationHandler);
        return groupTeleportationHandler;
    }

    public static PersonalTeleportationHandler<Player> getPlayerPersonalHandler(Player player){
        if(!isTeleportationHandler(player)) registerPersonalHandler(Type.PLAYER, player);
        // The cast relies on PLAYER refusing group registration, so a handler registered under
        // Type.PLAYER is personal.
        return (PersonalTeleportationHandler<Player>) getHandler(Type.PLAYER, player);
    }

    public static void unregisterTeleportationHandler(@Nonnull Object o){
        Validate.notNull(o);
        if(MAP.containsKey(o)) MAP.remove(o);
    }

    public static boolean isTeleportationHandler(Object o){
        return MAP.containsKey(o);
    }

    public static Type getType(Object o){
        // o must be registered; otherwise the map returns null and this call throws
        // NullPointerException.
        return MAP.get(o).getType();
    }

    public static <T> TeleportationHandler<T> getHandler(@Nonnull Type<T> type, @Nonnull T value){
        Validate.notNull(type);
        Validate.notNull(value);
        // The lookup uses the value alone; type is only checked for null, not compared with the
        // stored handler's type.
        return (TeleportationHandler<T>) MAP.getOrDefault(value, null);
    }

    private Type<T> type;
    private T value;

    protected TeleportationHandler(Type<T> type, T value){
        this.type = type;
        this.value = value;
    }

    public Type<T> getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    public abstract boolean isGroupTeleport();

    /**
     * Type does not override equals, so these comparisons match only the shared constants; any
     * other Type instance gets null.
     */
    public Location getLocation(){
        if(this.type.equals(Type.PLAYER)) return ((Player) this.value).getLocation();
        if(this.type.equals(Type.SIGN)) return ((Sign) this.value).getLocation();
        if(this.type.equals(Type.NPC)) return ((RandomTPNPC) this.value).getLocation();
        return null;
    }

    public Double getCancelDistance(){
        // Signs use a fixed 10 blocks and NPCs their own setting; players get null, so a player's
        // own search is never cancelled by distance.
        if(this.type.equals(Type.SIGN)) return 10.0;
        if(this.type.equals(Type.NPC)) return ((RandomTPNPC) this.value).getCancelDistance();
        return null;
    }

    public void unregister(){
        TeleportationHandler.unregisterTeleportationHandler(getValue());
    }

    public void confirmTeleport(Player player, World world, String alias, Runnable afterAction) {
        WorldOptions worldOptions = WorldOptions.of(world);
        // Paid or levelled worlds go through a confirmation screen first, whose callback starts
        // the teleport for the confirming player; free and unconfigured worlds go to teleportTo at
        // once, and afterAction runs right after either way.
        if (worldOptions != null && worldOptions.hasCost()) {
            // One lore line per cost, marked with a check or cross from the player's balance or
            // level at the moment the screen opens.
            List<String> lore = new ArrayList<>();
            String check = "§a✔";
            String cross = "§c✘";
            lore.add("");
            if (worldOptions.hasMoneyCost()) {
                Vault.EconomyManager vaultManager = IntegrationsManager.getVault().getEconomyManager();
                boolean hasMoney = vaultManager.hasBalance(player, worldOptions.getPrice());
                lore.add((hasMoney ? check : cross) + " " + MessagesManager.placeholderAndColor(MessagesManager.Message.GUI_CONFIRMATION_COST_PRICE, player, Pair.of("price", worldOptions.getPrice()+"")));
            }
            if (worldOptions.hasLevelCost()) {
                boolean hasLevel = player.getLevel() >= worldOptions.getRequirementsLevelAmount();
                lore.add((hasLevel ? check : cross) + " " + MessagesManager.placeholderAndColor(MessagesManager.Message.GUI_CONFIRMATION_COST_XP, player, Pair.of("levels", worldOptions.getRequirementsLevelAmount()+"")));
            }
            PlayerManager.confirmAction(
                    player,
                    confirmed -> {
                        // The callback receives the confirming player, who is passed on to
                        // teleportTo.
                        this.teleportTo(confirmed, world);
                        afterAction.run();
                    },
                    MessagesManager.placeholder(MessagesManager.Message.GUI_CONFIRMATION_QUESTION_PAY_RTP, player, Pair.of("world", ColorUtils.color(alias != null ? alias : worldOptions.getAlias())))
            ).setSlot(13, new ItemBuilder(Material.GOLD_INGOT)
                    .setName("§" + (worldOptions.hasMoneyCost() ? "e" : "6") + "§l" + MessagesManager.Message.GUI_CONFIRMATION_COST_TITLE.getValue(player))
                    .setLore(lore)
                    .setEnchanted(worldOptions.hasLevelCost())
                    .hideAttributes()
                    .getItemStack()
            );
        } else {
            this.teleportTo(player, world);
            afterAction.run();
        }
    }

    /**
     * Only checks are made here; money and levels are taken later, in SearchTask.finish, once a
     * location is found.
     */
    public void teleportTo(Player player, World world) {
        if (world == null) {
            MessagesManager.Message.WORLD_NO_EXIST.sendMessage(player);
            return;
        }
        if (SearchTask.isSearching(player)) {
            MessagesManager.Message.TELEPORT_ALREADY.sendMessage(player);
            return;
        }
        if (PlayerManager.getCooldown(player) > 0) {
            MessagesManager.Message.COOLDOWN_ALREADY.sendMessage(player, Pair.of("cooldown", PlayerManager.getCooldown(player).toString()));
            return;
        }
        // WorldOptions.of returns null for unconfigured worlds.
        WorldOptions worldOptions = WorldOptions.of(world);
        if (worldOptions == null) {
            MessagesManager.Message.WORLD_NO_CONFIG.sendMessage(player);
            return;
        }
        if (worldOptions.hasRequirementNetherGone()) {
            // Requires the advancements earned by entering the Nether and the End.
            if (!PlayerManager.hasAdvancement(player, "nether/root")) {
                MessagesManager.Message.WORLD_REQUIREMENT_NETHER_GONE.sendMessage(player);
                return;
            }
        }
        if (worldOptions.hasRequirementEndGone()) {
            if (!PlayerManager.hasAdvancement(player, "end/root")) {
                MessagesManager.Message.WORLD_REQUIREMENT_END_GONE.sendMessage(player);
                return;
            }
        }
        if (worldOptions.hasRequirementEndDragon()) {
            // Refuses while a dragon exists in the world and is not dead.
            if (world.getEnderDragonBattle().getEnderDragon() != null && !world.getEnderDragonBattle().getEnderDragon().isDead()) {
                MessagesManager.Message.WORLD_REQUIREMENT_END_DRAGON.sendMessage(player);
                return;
            }
        }
        if(worldOptions.hasRequirementsLevelAmount()){
            if (player.getLevel() < worldOptions.getRequirementsLevelAmount()) {
                MessagesManager.Message.WORLD_REQUIREMENT_LEVEL.sendMessage(player, Pair.of("level", "" + worldOptions.getRequirementsLevelAmount()));
                return;
            }
        }
        // The balance is only checked here, not withdrawn.
        if (IntegrationsManager.isUsingVault()) {
            Double price = worldOptions.getPrice();
            Vault.EconomyManager vaultManager = IntegrationsManager.getVault().getEconomyManager();
            if (!vaultManager.hasBalance(player, price)) {
                MessagesManager.Message.VAULT_NO_BALANCE.sendMessage(player,
                        Pair.of("price", price.toString()),
                        Pair.of("balance", vaultManager.getBalanceFormat(player)));
                return;
            }
        }
        PlayerStartSearchingRandomTPEvent playerStartSearchingRandomTPEvent = new PlayerStartSearchingRandomTPEvent(player, this);
        // A cancelled start event ends the attempt without any message to the player.
        if(playerStartSearchingRandomTPEvent.isCancelled()) return;
        MessagesManager.Message.TELEPORT_STARTED.sendMessage(player);
        // The subclass creates and registers the search, and start begins its two-second timer.
        this.registerSearch(player, new SearchTask.Options(world, this)).start();
    }

    public abstract SearchTask registerSearch(Player player, SearchTask.Options options);
    public abstract SearchTask unregisterSearch(Player player);
    public abstract void cancelSearchTasks();

    /**
     * Pairs a source class with whether group teleport is allowed; the three constants are the
     * only types that getLocation and getCancelDistance recognise.
     */
    public static class Type<T>{

        public static Type<Player> PLAYER = new Type<>(Player.class, false);
        public static Type<RandomTPNPC> NPC = new Type<>(RandomTPNPC.class, true);
        public static Type<Sign> SIGN = new Type<>(Sign.class, false);

        private Class<?> typeClass;
        private boolean allowGroupTP;

        public Type(Class<?> typeClass, boolean allowGroupTP){
            this.typeClass = typeClass;
            this.allowGroupTP = allowGroupTP;
        }

        public Class<?> getTypeClass() {
            return typeClass;
        }

        public boolean isAllowGroupTP() {
            return allowGroupTP;
        }
    }

}
