// Part of the stand-in server: an online player (org.bukkit.entity.Player). It records what it is sent (messages,
// action bars, sounds, sign lines) and prints messages at once as `[Name] text` / `[Name action bar] text`; the
// public helpers below do what a game client would (move, sneak, click, break, place a sign, take damage, click a
// slot), firing the events a server fires.
package standin.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import standin.server.world.StandInDataContainer;

public class StandInPlayer implements Player {
    public static final double MAX_HEALTH = 20;
    private static final AtomicInteger ENTITY_IDS = new AtomicInteger(100);

    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final int entityId = ENTITY_IDS.getAndIncrement();
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final InventoryView craftingView;
    private volatile InventoryView openView;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> actionBars = new ArrayList<>();
    private final List<String> sounds = new ArrayList<>();
    private final Map<String, String[]> signChanges = new LinkedHashMap<>();
    private final StandInDataContainer data = new StandInDataContainer();
    private volatile Location location;
    private volatile boolean sneaking;
    private volatile boolean online = true;
    private volatile boolean dead;
    private volatile int level;
    private volatile double health = MAX_HEALTH;
    private volatile int deaths;
    private volatile String locale = "en_us";
    private volatile String displayName;
    private final Spigot spigot = new Spigot() {
        @Override public void sendMessage(BaseComponent component) { StandInPlayer.this.sendMessage(StandInServer.text(component)); }
        @Override public void sendMessage(BaseComponent... components) { StandInPlayer.this.sendMessage(StandInServer.text(components)); }
        @Override public void sendMessage(ChatMessageType position, BaseComponent... components) { receive(position, StandInServer.text(components)); }
        @Override public void sendMessage(ChatMessageType position, UUID sender, BaseComponent... components) { receive(position, StandInServer.text(components)); }
    };

    StandInPlayer(StandInServer server, String name, UUID uuid, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.displayName = name;
        this.craftingView = new StandInInventoryView(new StandInInventory(this, InventoryType.CRAFTING, 5, "Crafting"), inventory, this, InventoryType.CRAFTING, "Crafting");
        this.openView = craftingView;
        setLocation(location);
    }

    /** Takes over what a player keeps between sessions (position, level, health, locale, inventory). */
    void restore(StandInPlayer previous) {
        this.location = previous.location;
        this.level = previous.level;
        this.health = previous.health;
        this.locale = previous.locale;
        this.inventory.setContents(previous.inventory.getContents());
    }

    // --- what the player receives ---

    private void receive(ChatMessageType position, String text) {
        if (position == ChatMessageType.ACTION_BAR) {
            synchronized (actionBars) { actionBars.add(text); }
            ConsoleOutput.println("[" + name + " action bar] " + ChatColor.stripColor(text));
        } else {
            sendMessage(text);
        }
    }

    @Override
    public void sendMessage(String message) {
        if (message == null) return;
        synchronized (messages) { messages.add(message); }
        ConsoleOutput.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public void sendMessage(String... messages) { for (String message : messages) sendMessage(message); }

    /** Chat messages received, with their colour codes. */
    public List<String> getMessages() { synchronized (messages) { return new ArrayList<>(messages); } }

    /** Action bar texts received, with their colour codes. */
    public List<String> getActionBars() { synchronized (actionBars) { return new ArrayList<>(actionBars); } }

    public void clearMessages() {
        synchronized (messages) { messages.clear(); }
        synchronized (actionBars) { actionBars.clear(); }
        synchronized (sounds) { sounds.clear(); }
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        if (location == null || sound == null) return;
        synchronized (sounds) { sounds.add(sound.name()); }
    }

    @Override
    public void sendSignChange(Location loc, String[] lines) {
        if (loc == null) throw new IllegalArgumentException("Location cannot be null");
        if (lines == null) lines = new String[4];
        if (lines.length < 4) throw new IllegalArgumentException("Must have at least 4 lines");
        String[] copy = new String[4];
        for (int i = 0; i < 4; i++) copy[i] = lines[i] == null ? "" : lines[i];
        synchronized (signChanges) { signChanges.put(blockKey(loc), copy); }
    }

    /** The sign lines last sent to this player for the block at this location, or null. */
    public String[] getSignLines(Location loc) { synchronized (signChanges) { return signChanges.get(blockKey(loc)); } }

    /** Sign lines sent to this player, by block ("world x y z"). */
    public Map<String, String[]> getSignChanges() { synchronized (signChanges) { return new LinkedHashMap<>(signChanges); } }

    static String blockKey(Location loc) {
        return (loc.getWorld() != null ? loc.getWorld().getName() : "?") + " " + loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ();
    }

    @Override public Spigot spigot() { return spigot; }

    // --- identity, permissions ---

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public int getEntityId() { return entityId; }
    @Override public EntityType getType() { return EntityType.PLAYER; }
    @Override public String getDisplayName() { return displayName; }
    @Override public void setDisplayName(String name) { this.displayName = name == null ? this.name : name; }
    @Override public Server getServer() { return server; }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public boolean hasPlayedBefore() { return server.hasPlayedBefore(uuid); }
    @Override public boolean isOp() { return server.isOp(uuid); }
    @Override public void setOp(boolean value) { server.setOp(uuid, value); }
    /**
     * Registered permission defaults play no part here or in hasPermission: in Bukkit a node
     * declared with default true is held by every player, and one with default false is not held
     * by operators.
     */
    @Override public boolean isPermissionSet(String node) { return server.permissionsOf(uuid).contains(node.toLowerCase(Locale.ENGLISH)); }

    /** Operators have every node; others only the nodes granted (exact match, as Bukkit without wildcards). */
    @Override public boolean hasPermission(String node) { return isOp() || isPermissionSet(node); }

    public void addPermission(String node) { server.permissionsOf(uuid).add(node.toLowerCase(Locale.ENGLISH)); }

    @Override public String getLocale() { return locale; }

    public void setLocale(String locale) { this.locale = locale; }

    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    // --- position ---

    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public boolean teleport(Location location) { return teleport(location, TeleportCause.PLUGIN); }

    @Override
    public boolean teleport(Location to, TeleportCause cause) {
        if (to == null || to.getWorld() == null) throw new IllegalArgumentException("location and its world cannot be null");
        if (dead || !online) return false;
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone(), cause);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || event.getTo() == null) return false;
        closeInventory();
        setLocation(event.getTo());
        return true;
    }

    /** Walks to `to`: fires PlayerMoveEvent, then moves unless it was cancelled. */
    public boolean moveTo(Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to.clone());
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || event.getTo() == null) return false;
        setLocation(event.getTo());
        return true;
    }

    /** Sets the position without events; entering the nether or the end awards its advancements. */
    public void setLocation(Location to) {
        World before = location == null ? null : location.getWorld();
        this.location = to.clone();
        World now = to.getWorld();
        if (now != null && now != before) {
            if (now.getEnvironment() == World.Environment.NETHER) { award(NamespacedKey.minecraft("story/enter_the_nether")); award(NamespacedKey.minecraft("nether/root")); }
            if (now.getEnvironment() == World.Environment.THE_END) { award(NamespacedKey.minecraft("story/enter_the_end")); award(NamespacedKey.minecraft("end/root")); }
        }
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = new ArrayList<>(getWorld().getNearbyEntities(getLocation(), x, y, z));
        near.remove(this);
        return near;
    }

    // --- state ---

    @Override public boolean isSneaking() { return sneaking; }
    @Override public void setSneaking(boolean sneak) { this.sneaking = sneak; }

    /** Toggles sneaking as the client does: PlayerToggleSneakEvent, then the new state unless cancelled. */
    public boolean toggleSneak() {
        PlayerToggleSneakEvent event = new PlayerToggleSneakEvent(this, !sneaking);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        sneaking = event.isSneaking();
        return true;
    }

    @Override public int getLevel() { return level; }

    @Override
    public void setLevel(int level) {
        if (level < 0) throw new IllegalArgumentException("Experience level must not be negative (" + level + ")");
        this.level = level;
    }

    @Override public boolean isDead() { return dead; }

    /** How often the player died this session. */
    public int getDeaths() { return deaths; }

    @Override public boolean isValid() { return online && !dead; }
    @Override public void remove() {}
    @Override public double getHealth() { return health; }
    @Override public double getMaxHealth() { return MAX_HEALTH; }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > MAX_HEALTH) throw new IllegalArgumentException("Health must be between 0 and " + MAX_HEALTH + "(" + health + ")");
        this.health = health;
        if (health == 0) die();
    }

    @Override public void damage(double amount) { damage(amount, DamageCause.CUSTOM); }

    /** Fires EntityDamageEvent; unless cancelled the final damage is taken, and a player without health left dies. */
    public boolean damage(double amount, DamageCause cause) {
        if (dead || !online) return false;
        EntityDamageEvent event = new EntityDamageEvent(this, cause, amount);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        // No armour, resistance or invulnerability ticks apply here: each call takes the event's
        // final damage in full, where a server would reduce it or ignore hits that come too soon
        // after another.
        double taken = Math.max(0, event.getFinalDamage());
        if (taken <= 0) return true;
        health = Math.max(0, health - taken);
        if (health <= 0) die();
        return true;
    }

    /** Fires PlayerDeathEvent, prints the death message, and respawns at the first world's spawn. */
    private void die() {
        deaths++;
        dead = true;
        health = 0;
        PlayerDeathEvent event = new PlayerDeathEvent(this, name + " died");
        server.getPluginManager().callEvent(event);
        // The death message goes to the console only here; a server broadcasts it to the players.
        if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty()) server.getConsole().sendMessage(event.getDeathMessage());
        closeInventory();
        // Items are cleared here, not dropped into the world as a server does.
        if (!event.getKeepInventory()) inventory.clear();
        if (!event.getKeepLevel()) level = 0;
        synchronized (effects) { effects.clear(); }
        sneaking = false;
        health = MAX_HEALTH;
        dead = false;
        // The player respawns at once here, with no PlayerRespawnEvent; a server leaves the player
        // dead until the client asks to respawn.
        setLocation(server.getWorlds().get(0).getSpawnLocation());
    }

    // --- potion effects ---

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        synchronized (effects) {
            PotionEffect old = effects.get(effect.getType());
            if (old == null || effect.getAmplifier() > old.getAmplifier() || effect.getAmplifier() == old.getAmplifier() && effect.getDuration() > old.getDuration()) {
                effects.put(effect.getType(), effect);
            }
            return true;
        }
    }

    @Override public boolean hasPotionEffect(PotionEffectType type) { synchronized (effects) { return effects.containsKey(type); } }
    @Override public PotionEffect getPotionEffect(PotionEffectType type) { synchronized (effects) { return effects.get(type); } }
    @Override public void removePotionEffect(PotionEffectType type) { synchronized (effects) { effects.remove(type); } }
    @Override public Collection<PotionEffect> getActivePotionEffects() { synchronized (effects) { return new ArrayList<>(effects.values()); } }

    /** One tick of the effects' durations. */
    void tickEffects() {
        synchronized (effects) {
            for (Map.Entry<PotionEffectType, PotionEffect> entry : new ArrayList<>(effects.entrySet())) {
                PotionEffect e = entry.getValue();
                if (e.getDuration() <= 1) effects.remove(entry.getKey());
                else entry.setValue(new PotionEffect(e.getType(), e.getDuration() - 1, e.getAmplifier(), e.isAmbient(), e.hasParticles(), e.hasIcon()));
            }
        }
    }

    // --- advancements ---

    @Override
    public AdvancementProgress getAdvancementProgress(Advancement advancement) {
        if (!(advancement instanceof StandInAdvancement a)) throw new IllegalArgumentException("advancement");
        return new StandInAdvancement.Progress(a, server.advancementsOf(uuid));
    }

    /** Awards the advancement (all its criteria); false if unknown or already done. */
    public boolean award(NamespacedKey key) {
        Advancement advancement = server.getAdvancement(key);
        if (advancement == null) return false;
        AdvancementProgress progress = getAdvancementProgress(advancement);
        boolean changed = false;
        for (String criterion : progress.getRemainingCriteria()) changed |= progress.awardCriteria(criterion);
        // No PlayerAdvancementDoneEvent fires here, and the announcement goes to the console only,
        // where a server broadcasts it to players.
        if (changed && online) server.getConsole().sendMessage(name + " has made the advancement [" + key.getKey() + "]");
        return changed;
    }

    // --- inventories ---

    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public InventoryView getOpenInventory() { return openView; }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent is fired here, so a listener cannot cancel the opening as it can
        // on a server.
        if (openView != craftingView) closeInventory();
        String title = inventory instanceof StandInInventory s && s.getTitle() != null ? s.getTitle() : inventory.getType().getDefaultTitle();
        InventoryView view = new StandInInventoryView(inventory, this.inventory, this, inventory.getType(), title);
        if (inventory instanceof StandInInventory s) s.addViewer(this);
        openView = view;
        return view;
    }

    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view == craftingView) return;
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (view.getTopInventory() instanceof StandInInventory s) s.removeViewer(this);
        if (view.getCursor() != null) {
            // Cursor items that do not fit are lost here, where a server drops them at the player.
            inventory.addItem(view.getCursor());
            view.setCursor(null);
        }
        openView = craftingView;
    }

    /** A left click on a raw slot of the open inventory (InventoryClickEvent); null when no inventory is open. */
    public InventoryClickEvent clickSlot(int rawSlot) {
        InventoryView view = openView;
        if (view == craftingView) return null;
        InventoryType.SlotType slotType = rawSlot == InventoryView.OUTSIDE ? InventoryType.SlotType.OUTSIDE
                : rawSlot >= view.getTopInventory().getSize() && view.convertSlot(rawSlot) < 9 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
        ItemStack current = slotType == InventoryType.SlotType.OUTSIDE ? null : view.getItem(rawSlot);
        ItemStack cursor = view.getCursor();
        // A cursor stack over a similar stack in the slot still gives SWAP_WITH_CURSOR here; a
        // server merges them with PLACE_ALL or PLACE_SOME instead.
        InventoryAction action = current == null && cursor == null ? InventoryAction.NOTHING
                : cursor == null ? InventoryAction.PICKUP_ALL
                : current == null ? InventoryAction.PLACE_ALL : InventoryAction.SWAP_WITH_CURSOR;
        if (slotType == InventoryType.SlotType.OUTSIDE) action = cursor == null ? InventoryAction.NOTHING : InventoryAction.DROP_ALL_CURSOR;
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, ClickType.LEFT, action);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && openView == view) {
            switch (action) {
                case PICKUP_ALL, PLACE_ALL, SWAP_WITH_CURSOR -> {
                    view.setCursor(current);
                    view.setItem(rawSlot, cursor);
                }
                case DROP_ALL_CURSOR -> view.setCursor(null);
                default -> { }
            }
        }
        return event;
    }

    // --- the world ---

    /** A click on a block with the main hand (PlayerInteractEvent, LEFT_CLICK_BLOCK or RIGHT_CLICK_BLOCK). */
    public PlayerInteractEvent click(Block block, Action action) {
        ItemStack hand = inventory.getItem(inventory.getHeldItemSlot());
        PlayerInteractEvent event = new PlayerInteractEvent(this, action, hand, block, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** Breaks a block (BlockBreakEvent); unless cancelled it becomes air. */
    public BlockBreakEvent breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        server.getPluginManager().callEvent(event);
        // The block only becomes air here; a server also drops its items when the event allows
        // drops.
        if (!event.isCancelled()) block.setType(Material.AIR);
        return event;
    }

    /** Places a sign on the block and writes its lines (SignChangeEvent); if cancelled the sign is removed. */
    public SignChangeEvent placeSign(Block block, String... lines) {
        String[] four = new String[4];
        for (int i = 0; i < 4; i++) four[i] = lines != null && i < lines.length && lines[i] != null ? lines[i] : "";
        // The sign is set without a BlockPlaceEvent, which a server fires before the
        // SignChangeEvent.
        block.setType(Material.OAK_SIGN);
        SignChangeEvent event = new SignChangeEvent(block, this, four);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            block.setType(Material.AIR);
            return event;
        }
        BlockState state = block.getState();
        if (state instanceof Sign sign) {
            for (int i = 0; i < 4; i++) sign.setLine(i, event.getLine(i) == null ? "" : event.getLine(i));
            sign.update();
        }
        return event;
    }

    void setOffline() {
        closeInventory();
        online = false;
    }

    @Override
    public String toString() { return "StandInPlayer{name=" + name + "}"; }
}
