/*
 * Wraps one configured random-teleport NPC. It reads its settings from a config section, spawns a
 * global NPC through NPCLib, and writes later changes back to that same section. The constructor
 * checks the type and destination world, reads every Value, adds explanatory comments to the
 * config, replaces any skin cached under the id, and then calls create. Each setter stores its
 * field, pushes it to the live NPC through an apply method where one exists, and then calls
 * updateAttributes to save. Subclasses supply the idle and searching states for each player, and
 * the TeleportationHandler whose search tasks cancelSearchTasks stops.
 */
package dev.dordera.randomtp.teleportation.handlers.npc;

import com.mojang.datafixers.util.Pair;

import dev.dordera.playernpc.api.NPC;
import dev.dordera.playernpc.api.NPCLib;
import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.config.ConfigManager;
import dev.dordera.randomtp.config.PathValue;
import dev.dordera.randomtp.integration.IntegrationsManager;
import dev.dordera.randomtp.messages.MessagesManager;
import dev.dordera.randomtp.player.PlayerManager;
import dev.dordera.randomtp.teleportation.TeleportationHandler;
import dev.dordera.randomtp.teleportation.WorldOptions;
import dev.dordera.randomtp.utils.ColorUtils;

import java.util.Arrays;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public abstract class RandomTPNPC {

    /**
     * Set by create and cleared to null by remove; error does nothing while it is null.
     */
    protected NPC.Global npc;
    private Type type;
    /**
     * Backing config section. Every Value read and write goes here, and a read can also write a
     * default back into it.
     */
    private ConfigurationSection section;

    /**
     * Also used as a string for the NPCLib NPC id and the custom skin name, so two NPCs with the
     * same id replace each other's NPC and skin.
     */
    private Integer id;
    private World destination;
    @ColorUtils.Colored(colored = false) private String alias;
    private Location location;
    private NPC.Skin.Custom npcSkin;
    private String permission;
    private ChatColor glowingColor;
    private Double cancelDistance;
    private Boolean followGaze, collidable;

    protected RandomTPNPC(Integer id, Type type, ConfigurationSection section) {
        this.id = id;
        this.type = type;
        // The TYPE entry must name this subclass's type, in any casing. A missing entry is first
        // set to PERSONAL by Value.get, so in that case only a personal NPC passes.
        Validate.isTrue(type.name().equalsIgnoreCase(Value.TYPE.get(section)),"NPC-Type does not correspond");
        this.section = section;
        String worldName = Value.DESTINATION.get(section);
        // A name rejected by WorldOptions throws with no message. A name it accepts whose world is
        // not loaded makes Bukkit.getWorld return null, which fails at notNull below.
        if(!WorldOptions.isValid(worldName)) throw new IllegalStateException();
        this.destination = Bukkit.getWorld(worldName);
        Validate.notNull(destination,"This world do no exists.");
        String skinValue = Value.SKIN_VALUE.get(section);
        String skinSignature = Value.SKIN_SIGNATURE.get(section);
        this.alias = Value.ALIAS.get(section);
        this.location = Value.LOCATION.get(section);
        this.permission = Value.PERMISSION.get(section);
        this.followGaze = Value.FOLLOW_GAZE.get(section);
        this.collidable = Value.COLLIDABLE.get(section);
        this.cancelDistance = Value.CANCEL_DISTANCE.get(section);
        String glowingColorName = Value.GLOWING_COLOR.get(section);
        // No value, or any casing of NONE, means no glow. Any other value must match a ChatColor
        // constant exactly, or valueOf throws.
        this.glowingColor = glowingColorName == null || glowingColorName.equalsIgnoreCase("NONE") ? null : ChatColor.valueOf(glowingColorName);

        //Comments
        ConfigManager.setComments(ConfigManager.CONFIG.getFileConfiguration(), section, Value.TYPE.getPath(), Arrays.asList("There are 2 types of NPCs. The Personal NPC will only allow you to teleport 1 person at a time, while the Group NPC will allow you to teleport a group of people who are near the NPC.", "Types: PERSONAL, GROUP"));
        ConfigManager.setComments(ConfigManager.CONFIG.getFileConfiguration(), section, Value.DESTINATION.getPath(), "This will be the destination world where the NPC will search for a random location.");
        ConfigManager.setComments(ConfigManager.CONFIG.getFileConfiguration(), section, Value.GLOWING_COLOR.getPath(), Arrays.asList("While the NPC is looking for a random location, it will be highlighted in this color.", "List of colors: https://hub.spigotmc.org/javadocs/spigot/org/bukkit/ChatColor.html"));

        // Any skin already loaded under this id is deleted before a new one is built from the
        // configured value and signature, so a rebuilt NPC never keeps the old texture.
        NPC.Skin.Custom customSkin = NPC.Skin.Custom.getLoadedSkin(RandomTeleportPlugin.getInstance(), id.toString());
        if(customSkin != null) customSkin.delete();
        this.npcSkin = NPC.Skin.Custom.createCustomSkin(RandomTeleportPlugin.getInstance(), id.toString(), skinValue, skinSignature);
        // create reads location and npcSkin, so it must run after every field above is set.
        this.create();
    }

    /**
     * Typed key inside an NPC section, with an optional default. Keys built without a default
     * (DESTINATION, both skin parts, LOCATION, GLOWING_COLOR) read as null when absent.
     */
    public static class Value<T> extends PathValue<T>{
        public static final Value<String> TYPE = new Value<>("type", String.class, Type.PERSONAL.name());
        public static final Value<String> DESTINATION = new Value<>("destination", String.class);
        public static final Value<String> ALIAS = new Value<>("alias", String.class, "none");
        public static final Value<String> SKIN_VALUE = new Value<>("skin.value", String.class);
        public static final Value<String> SKIN_SIGNATURE = new Value<>("skin.signature", String.class);
        public static final Value<Location> LOCATION = new Value<>("location", Location.class);
        public static final Value<String> PERMISSION = new Value<>("permission", String.class, "randomtp.use.npc");
        public static final Value<String> GLOWING_COLOR = new Value<>("glowing-color", String.class);
        public static final Value<Double> CANCEL_DISTANCE = new Value<>("cancel-distance", Double.class, 0D);
        public static final Value<Boolean> FOLLOW_GAZE = new Value<>("follow-gaze", Boolean.class, true);
        public static final Value<Boolean> COLLIDABLE = new Value<>("collidable", Boolean.class, true);
        /**
         * Null means the key has no default.
         */
        private T def;
        private Value(String path, Class<T> type) {
            super(path, type);
        }
        private Value(String path, Class<T> type, T def) {
            this(path, type);
            this.def = def;
        }
        @Override
        public T get(ConfigurationSection configurationSection) {
            // The stored class must equal the type exactly. For example, "cancel-distance: 5"
            // loads as an Integer, not a Double, so it is reset to 0.0. A missing key without a
            // default reads null.
            if(!configurationSection.contains(getPath()) || !configurationSection.get(getPath()).getClass().equals(getType())) {
                configurationSection.set(getPath(), def);
            }
            // After a reset the key holds def, or is removed when def is null, so a missing or
            // mistyped key yields def or null.
            return configurationSection.getObject(getPath(), getType());
        }
        public T get(RandomTPNPC npc){
            return get(npc.section);
        }
        public T getDefault(){
            return def;
        }
        public boolean hasDefault(){
            return def!= null;
        }
    }

    public void create(){
        // Any global NPC already registered under this id is removed first, so repeated calls
        // leave one NPC, not two.
        NPC.Global old = NPCLib.getInstance().getGlobalNPC(RandomTeleportPlugin.getInstance(), getId().toString());
        if(old != null) NPCLib.getInstance().removeGlobalNPC(old);
        this.npc = NPCLib.getInstance().generateGlobalNPC(RandomTeleportPlugin.getInstance(), id.toString(), location);
        // Skin, glow, collision and gaze are all applied from the current fields before the
        // delayed refresh below.
        this.npc.setSkin(getSkin());
        this.applyGlowingColor();
        this.applyCollidable();
        this.applyFollowGaze();
        // forceUpdate runs on the main thread 10 ticks later, which is half a second at 20 ticks
        // per second.
        Bukkit.getScheduler().scheduleSyncDelayedTask(RandomTeleportPlugin.getInstance(), () -> this.npc.forceUpdate(), 10L);
    }

    public void remove(){
        // The NPC is removed from NPCLib only if the library still holds this instance. The
        // handler is unregistered in either case, and npc becomes null so that error turns into a
        // no-op.
        if(this.npc != null && NPCLib.getInstance().getAllGlobalNPCs().contains(this.npc)) NPCLib.getInstance().removeGlobalNPC(this.npc);
        TeleportationHandler.unregisterTeleportationHandler(this);
        this.npc = null;
    }

    public abstract void setIdle(Player player);

    public abstract void setSearching(Player player);

    /**
     * The removal runs only once the player confirms through PlayerManager. The question fills id
     * as "#" plus the id, for example "#3", and fills world with the colored alias.
     */
    public void removeConfirmation(Player player){
        PlayerManager.confirmAction(player, p -> {
            IntegrationsManager.getPlayerNPC().removeNPC(this);
            MessagesManager.Message.PLAYERNPC_COMMAND_REMOVE_SUCCESS.sendMessage(p);
        }, MessagesManager.placeholder(MessagesManager.Message.GUI_CONFIRMATION_QUESTION_REMOVE_NPC.getValue(player),
                Pair.of("id","#" + id), Pair.of("world", getColoredAlias())));
    }

    /**
     * Plays the hurt animation and a bass note for this one player only, at the NPC's position.
     */
    public void error(Player player){
        if(this.npc == null) return;
        this.npc.playAnimation(player, NPC.Animation.TAKE_DAMAGE);
        player.playSound(this.npc.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
    }

    public NPC.Global getNPC() {
        return npc;
    }

    public Integer getId() {
        return id;
    }

    public World getDestination() {
        return destination;
    }

    public Location getLocation() {
        return location;
    }

    public NPC.Skin getSkin() {
        return npcSkin;
    }

    @ColorUtils.Colored(colored = false)
    public String getAlias() {
        return alias;
    }

    @ColorUtils.Colored(colored = true)
    public String getColoredAlias(){
        // The alias "none" is the default, and setAlias(null) also stores it; it falls back to the
        // destination world's alias from WorldOptions. In both cases color codes are translated by
        // ColorUtils.color.
        return alias.equals("none") ? ColorUtils.color(getWorldOptions().getAlias()) : ColorUtils.color(alias);
    }

    public WorldOptions getWorldOptions() {
        return WorldOptions.of(destination);
    }

    public String getPermission() {
        return permission;
    }

    public ChatColor getGlowingColor() {
        return glowingColor;
    }

    /**
     * Saved with update false, so no forceUpdate is scheduled.
     */
    public void setPermission(String permission) {
        this.permission = permission;
        this.updateAttributes(false);
    }

    /**
     * A null alias is stored as "none", the marker getColoredAlias uses to fall back to the world
     * alias.
     */
    public void setAlias(String alias) {
        if(alias == null) alias = "none";
        this.alias = alias;
        this.updateAttributes(false);
    }

    public Double getCancelDistance() {
        return cancelDistance;
    }

    public void setCancelDistance(Double cancelDistance) {
        this.cancelDistance = cancelDistance;
        this.updateAttributes();
    }

    /**
     * Changes the texture on the existing skin object rather than creating a new one, reapplies it
     * to the NPC, then saves and schedules a refresh.
     */
    public void setSkin(String texture, String signature){
        this.npcSkin.changeTexture(RandomTeleportPlugin.getInstance(), texture, signature);
        applySkin();
        this.updateAttributes();
    }

    private void applySkin(){
        this.npc.setSkin(npcSkin);
    }

    /**
     * Each player in npc.getPlayers() is set back to idle before the new world name is saved. No
     * refresh is scheduled.
     */
    public void setDestination(World destination) {
        this.destination = destination;
        this.npc.getPlayers().forEach(x -> setIdle(x));
        updateAttributes(false);
    }

    public void setGlowingColor(ChatColor glowingColor) {
        this.glowingColor = glowingColor;
        applyGlowingColor();
        this.updateAttributes();
    }

    private void applyGlowingColor(){
        this.npc.setGlowingColor(glowingColor);
    }

    public void setFollowGaze(Boolean followGaze) {
        this.followGaze = followGaze;
        applyFollowGaze();
        this.updateAttributes();
    }

    private void applyFollowGaze(){
        // followGaze must be non-null here because it is unboxed: true tracks players, false
        // tracks nothing.
        this.npc.setGazeTrackingType(followGaze ? NPC.GazeTrackingType.PLAYER : NPC.GazeTrackingType.NONE);
    }

    public void setCollidable(Boolean collidable) {
        this.collidable = collidable;
        applyCollidable();
        this.updateAttributes();
    }

    private void applyCollidable(){
        this.npc.setCollidable(collidable);
    }

    /**
     * Saves and also schedules forceUpdate; the boolean overload lets callers skip the refresh.
     */
    public void updateAttributes(){
        updateAttributes(true);
    }
    /**
     * With update true, forceUpdate is scheduled for the next tick. Every saved field is then
     * written back, but location is not. Save errors are printed, not thrown.
     */
    public void updateAttributes(boolean update){
        if(update) Bukkit.getScheduler().scheduleSyncDelayedTask(RandomTeleportPlugin.getInstance(), () -> npc.forceUpdate());
        Value.SKIN_VALUE.set(section, npcSkin.getTexture());
        Value.SKIN_SIGNATURE.set(section, npcSkin.getSignature());
        Value.DESTINATION.set(section, destination.getName());
        Value.ALIAS.set(section, alias);
        Value.PERMISSION.set(section, permission);
        // A null color is written as "NONE", which the constructor reads back as null.
        Value.GLOWING_COLOR.set(section, glowingColor != null ? glowingColor.name() : "NONE");
        Value.FOLLOW_GAZE.set(section, followGaze);
        Value.COLLIDABLE.set(section, collidable);
        Value.CANCEL_DISTANCE.set(section, cancelDistance);
        try {
            ConfigManager.CONFIG.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the subclass handler's search tasks first, then sets each player of the NPC back to
     * idle.
     */
    public void cancelSearchTasks(){
        this.getHandler().cancelSearchTasks();
        this.npc.getPlayers().forEach(x -> setIdle(x));
    }

    /**
     * Supplied by each subclass.
     */
    public abstract TeleportationHandler<RandomTPNPC> getHandler();

    public Type getType() {
        return type;
    }

    /**
     * The names are matched case-insensitively against the TYPE config value in the constructor.
     */
    public enum Type{PERSONAL, GROUP}

}
