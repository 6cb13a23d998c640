// Stand-in for the PlayerNPC library (dev.dordera.playernpc.api.NPC): NPCs as state only (nothing is rendered):
// global NPCs seen by the players of their world, per-player text/glow/data/click actions, skins (custom, Minecraft, MineSkin).
package dev.dordera.playernpc.api;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import dev.dordera.playernpc.utils.EnumUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class NPC {

    private final Map<String, String> customData = new HashMap<>();

    public boolean hasCustomData(String key) {
        return customData.containsKey(key);
    }

    /** A null value removes the key. */
    public void setCustomData(String key, String value) {
        if (value == null) customData.remove(key);
        else customData.put(key, value);
    }

    public enum GazeTrackingType { NONE, PLAYER }

    public enum Animation { TAKE_DAMAGE }

    public static class Interact {

        public enum ClickType { LEFT_CLICK, RIGHT_CLICK }

        @FunctionalInterface
        public interface ClickAction {
            void execute(NPC npc, Player player);
        }
    }

    /** One NPC shared by every online player of its world; each of them has a {@link Personal} view of it. */
    public static class Global extends NPC {

        private final Plugin plugin;
        private final NPCLib.Registry.ID id;
        private final Location location;
        private final Map<UUID, Personal> personals = new LinkedHashMap<>();
        private Skin skin;
        private ChatColor glowingColor = ChatColor.WHITE;
        private GazeTrackingType gazeTrackingType = GazeTrackingType.NONE;
        private boolean collidable = true;
        private boolean removed;

        Global(Plugin plugin, NPCLib.Registry.ID id, Location location) {
            this.plugin = plugin;
            this.id = id;
            this.location = location.clone();
        }

        public NPCLib.Registry.ID getID() {
            return id;
        }

        public Plugin getPlugin() {
            return plugin;
        }

        public Location getLocation() {
            return location.clone();
        }

        public World getWorld() {
            return location.getWorld();
        }

        /** The online players in the NPC's world. */
        public Set<Player> getPlayers() {
            Set<Player> players = new LinkedHashSet<>();
            if (removed) return players;
            for (Player player : Bukkit.getOnlinePlayers()) if (hasPlayer(player)) players.add(player);
            return players;
        }

        public boolean hasPlayer(Player player) {
            return !removed && player != null && player.isOnline() && player.getWorld() != null && player.getWorld().equals(getWorld());
        }

        public Personal getPersonal(Player player) {
            if (removed) throw new IllegalStateException("NPC " + id + " was removed");
            return personals.computeIfAbsent(player.getUniqueId(), k -> new Personal(this, player));
        }

        /** The player's view, or null when none was made yet. */
        public Personal findPersonal(Player player) {
            return personals.get(player.getUniqueId());
        }

        /** Drops the player's view (the player left). */
        public void forgetPlayer(UUID playerId) {
            personals.remove(playerId);
        }

        public Skin getSkin() {
            return skin;
        }

        public void setSkin(Skin skin) {
            this.skin = skin;
        }

        public ChatColor getGlowingColor() {
            return glowingColor;
        }

        /** Null: no colour, the NPC does not glow for anyone. */
        public void setGlowingColor(ChatColor glowingColor) {
            if (glowingColor != null && !glowingColor.isColor()) throw new IllegalArgumentException(glowingColor.name() + " is not a colour");
            this.glowingColor = glowingColor;
        }

        public GazeTrackingType getGazeTrackingType() {
            return gazeTrackingType;
        }

        public void setGazeTrackingType(GazeTrackingType gazeTrackingType) {
            this.gazeTrackingType = gazeTrackingType;
        }

        public boolean isCollidable() {
            return collidable;
        }

        public void setCollidable(boolean collidable) {
            this.collidable = collidable;
        }

        public void setCustomText(Player player, List<String> text) {
            getPersonal(player).setText(text);
        }

        public void setCustomGlowing(Player player, boolean glowing) {
            getPersonal(player).setGlowing(glowing);
        }

        public void update(Player player) {
            getPersonal(player).update();
        }

        public void forceUpdate(Player player) {
            getPersonal(player).forceUpdate();
        }

        public void forceUpdate() {
            getPlayers().forEach(this::forceUpdate);
        }

        public void updateText(Player player) {
            getPersonal(player).updateText();
        }

        public void forceUpdateText(Player player) {
            getPersonal(player).updateText();
        }

        public void playAnimation(Player player, Animation animation) {
            getPersonal(player).playAnimation(animation);
        }

        void destroy() {
            removed = true;
            personals.clear();
        }

        @Override
        public String toString() {
            return "NPC.Global{" + id + " at " + location + "}";
        }
    }

    /**
     * One player's view of a global NPC. Setters change what will be sent; update/updateText record what the
     * player's client was last sent, which is what the player sees.
     */
    public static class Personal extends NPC {

        private final Global global;
        private final UUID playerId;
        private final Map<Interact.ClickType, List<Interact.ClickAction>> clickActions = new EnumMap<>(Interact.ClickType.class);
        private List<String> text = new ArrayList<>();
        private boolean glowing;
        private List<String> shownText = List.of();
        private boolean shownGlowing;
        private ChatColor shownGlowingColor;
        private String shownSkinTexture;
        private GazeTrackingType shownGaze;
        private boolean shownCollidable = true;
        private boolean spawned;
        private Animation lastAnimation;
        private int updates;

        Personal(Global global, Player player) {
            this.global = global;
            this.playerId = player.getUniqueId();
        }

        public Player getPlayer() {
            return Bukkit.getPlayer(playerId);
        }

        public void setText(List<String> text) {
            this.text = text == null ? new ArrayList<>() : new ArrayList<>(text);
        }

        public void setGlowing(boolean glowing) {
            this.glowing = glowing;
        }

        public void addCustomClickAction(Interact.ClickType clickType, Interact.ClickAction action) {
            clickActions.computeIfAbsent(clickType, k -> new ArrayList<>()).add(action);
        }

        public void resetClickActions() {
            clickActions.clear();
        }

        public void resetClickActions(Interact.ClickType clickType) {
            clickActions.remove(clickType);
        }

        public List<Interact.ClickAction> getClickActions(Interact.ClickType clickType) {
            return List.copyOf(clickActions.getOrDefault(clickType, List.of()));
        }

        /** The player clicks the NPC: its actions for that click run, in the order they were added. */
        public int interact(Interact.ClickType clickType) {
            Player player = getPlayer();
            if (player == null || !global.hasPlayer(player)) return 0;
            List<Interact.ClickAction> actions = getClickActions(clickType);
            for (Interact.ClickAction action : actions) action.execute(this, player);
            return actions.size();
        }

        /** Sends the entity state: glow, glowing colour, gaze, collision. */
        public void update() {
            shownGlowing = glowing && global.getGlowingColor() != null;
            shownGlowingColor = global.getGlowingColor();
            shownGaze = global.getGazeTrackingType();
            shownCollidable = global.isCollidable();
            if (!spawned) forceUpdate();
            updates++;
        }

        /** Spawns the NPC again for the player: skin, entity state and text. */
        public void forceUpdate() {
            spawned = true;
            shownSkinTexture = global.getSkin() != null ? global.getSkin().getTexture() : null;
            update();
            updateText();
        }

        public void updateText() {
            shownText = List.copyOf(text);
        }

        public void playAnimation(Animation animation) {
            lastAnimation = animation;
        }

        public List<String> getShownText() {
            return shownText;
        }

        public boolean isShownGlowing() {
            return shownGlowing;
        }

        public ChatColor getShownGlowingColor() {
            return shownGlowing ? shownGlowingColor : null;
        }

        public String getShownSkinTexture() {
            return shownSkinTexture;
        }

        public boolean isSpawned() {
            return spawned;
        }
    }

    /** A skin: base64 texture value (a JSON document naming the skin's texture URL) and its signature. */
    public static abstract class Skin {

        private String texture;
        private String signature;

        protected Skin(String texture, String signature) {
            this.texture = texture;
            this.signature = signature;
        }

        public String getTexture() {
            return texture;
        }

        public String getSignature() {
            return signature;
        }

        protected void setTextureAndSignature(String texture, String signature) {
            this.texture = texture;
            this.signature = signature;
        }

        public abstract String getName();

        public abstract Type getType();

        // The profile names of the texture values made here (skins of the players the server knows).
        private static final Map<String, String> PROFILE_NAMES = new java.util.concurrent.ConcurrentHashMap<>();

        /** The profile name a texture value made here was made for; null for any other texture. */
        public static String getProfileName(String texture) {
            return texture == null ? null : PROFILE_NAMES.get(texture);
        }

        public enum Type {
            MINECRAFT, MINESKIN, CUSTOM;

            public String getName(EnumUtils.NameFormat format) {
                return format.format(this);
            }
        }

        public static class FetchResult<T extends Skin> {

            private final T skin;

            private FetchResult(T skin) {
                this.skin = skin;
            }

            static <T extends Skin> FetchResult<T> of(T skin) {
                return new FetchResult<>(skin);
            }

            public boolean hasFound() {
                return skin != null;
            }

            public Optional<T> grabSkin() {
                return Optional.ofNullable(skin);
            }
        }

        /** Runs the look-up on the server's next tick (main thread) and completes the future with it. */
        static <T> CompletableFuture<T> nextTick(Plugin plugin, Supplier<T> lookup) {
            CompletableFuture<T> future = new CompletableFuture<>();
            Plugin runner = plugin != null && plugin.isEnabled() ? plugin : Bukkit.getPluginManager().getPlugin("PlayerNPC");
            Runnable work = () -> {
                try {
                    future.complete(lookup.get());
                } catch (Throwable t) {
                    future.completeExceptionally(t);
                }
            };
            if (runner != null && runner.isEnabled()) Bukkit.getScheduler().runTask(runner, work);
            else work.run();
            return future;
        }

        /** A texture value as Mojang writes it: base64 of {profileId, profileName, textures.SKIN.url}. */
        static String textureValue(String profileId, String profileName, String textureSeed) {
            // The URL hash is SHA-256 of the seed text, not of a skin image, and nothing is
            // fetched from Mojang's session servers, unlike a real profile texture value.
            String json = "{\n  \"profileId\" : \"" + profileId + "\",\n  \"profileName\" : \"" + profileName
                    + "\",\n  \"signatureRequired\" : true,\n  \"textures\" : {\n    \"SKIN\" : {\n      \"url\" : \"http://textures.minecraft.net/texture/"
                    + hex(digest("SHA-256", textureSeed.getBytes(StandardCharsets.UTF_8))) + "\"\n    }\n  }\n}";
            String value = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
            PROFILE_NAMES.put(value, profileName);
            return value;
        }

        /** A 512-byte signature derived from the value (the size of Mojang's RSA signatures). */
        static String signatureOf(String value) {
            // Eight SHA-512 digests of "n:value", n from 0 to 7, fill 8 × 64 = 512 bytes. Unlike a
            // Mojang texture signature, this is no RSA signature and does not verify against
            // Mojang's public key.
            byte[] signature = new byte[512];
            for (int block = 0; block < 8; block++) {
                byte[] part = digest("SHA-512", (block + ":" + value).getBytes(StandardCharsets.UTF_8));
                System.arraycopy(part, 0, signature, block * 64, 64);
            }
            return Base64.getEncoder().encodeToString(signature);
        }

        static byte[] digest(String algorithm, byte[] data) {
            try {
                return MessageDigest.getInstance(algorithm).digest(data);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        static String hex(byte[] bytes) {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) sb.append(String.format("%02x", b));
            return sb.toString();
        }

        /** A skin made by a plug-in under id "namespace:id", kept in memory and in PlayerNPC's data folder. */
        public static class Custom extends Skin {

            private static final NPCLib.Registry<Custom> LOADED = new NPCLib.Registry<>();

            private final NPCLib.Registry.ID id;

            private Custom(NPCLib.Registry.ID id, String texture, String signature) {
                super(texture, signature);
                this.id = id;
            }

            /** Makes (or replaces) the plug-in's skin with that id and saves it. */
            public static Custom createCustomSkin(Plugin plugin, String id, String texture, String signature) {
                NPCLib.getInstance().requireRegistered(plugin);
                if (texture == null || texture.isEmpty()) throw new IllegalArgumentException("A custom skin needs a texture");
                Custom skin = new Custom(NPCLib.Registry.ID.of(plugin, id), texture, signature);
                LOADED.set(skin.id, skin);
                skin.save();
                return skin;
            }

            public static Custom getLoadedSkin(Plugin plugin, String id) {
                if (!NPCLib.Registry.ID.isSimpleValid(id)) return null;
                return LOADED.get(NPCLib.Registry.ID.of(plugin, id));
            }

            /** Finds a custom skin by its full id, in memory or else on disk. */
            public static CompletableFuture<FetchResult<Custom>> fetchCustomSkinAsync(String fullID) {
                return nextTick(null, () -> FetchResult.of(find(fullID)));
            }

            static Custom find(String fullID) {
                if (!NPCLib.Registry.ID.isFullValid(fullID)) return null;
                NPCLib.Registry.ID id = NPCLib.Registry.ID.ofFull(fullID);
                Custom loaded = LOADED.get(id);
                if (loaded != null) return loaded;
                File file = fileOf(id);
                if (file == null || !file.isFile()) return null;
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
                String texture = yaml.getString("texture");
                if (texture == null) return null;
                Custom skin = new Custom(id, texture, yaml.getString("signature"));
                LOADED.set(id, skin);
                return skin;
            }

            /** Full ids of the custom skins in memory and on disk. */
            public static List<String> getSuggestedSkinNames() {
                Set<String> names = new TreeSet<>();
                LOADED.ids().forEach(id -> names.add(id.getFullID()));
                File folder = folder();
                File[] namespaces = folder == null ? null : folder.listFiles(File::isDirectory);
                if (namespaces != null) for (File namespace : namespaces) {
                    File[] files = namespace.listFiles((dir, name) -> name.endsWith(".yml"));
                    if (files != null) for (File file : files) {
                        String fullID = namespace.getName() + ":" + file.getName().substring(0, file.getName().length() - 4);
                        if (NPCLib.Registry.ID.isFullValid(fullID)) names.add(fullID);
                    }
                }
                return new ArrayList<>(names);
            }

            static void forget(String namespace) {
                new ArrayList<>(LOADED.ids()).stream().filter(id -> id.getNamespace().equals(namespace)).forEach(LOADED::remove);
            }

            static void forgetAll() {
                new ArrayList<>(LOADED.ids()).forEach(LOADED::remove);
            }

            /** Only the plug-in that owns the skin's namespace may change it. */
            public void changeTexture(Plugin plugin, String texture, String signature) {
                if (!NPCLib.Registry.ID.namespaceOf(plugin).equals(id.getNamespace())) throw new IllegalArgumentException("Plugin " + plugin.getName() + " does not own skin " + id);
                if (texture == null || texture.isEmpty()) throw new IllegalArgumentException("A custom skin needs a texture");
                setTextureAndSignature(texture, signature);
                save();
            }

            /** Unloads the skin and deletes its file. */
            public void delete() {
                if (LOADED.get(id) == this) LOADED.remove(id);
                File file = fileOf(id);
                if (file != null && file.exists() && !file.delete()) Bukkit.getLogger().warning("[PlayerNPC] Could not delete " + file);
            }

            public String getFullID() {
                return id.getFullID();
            }

            public NPCLib.Registry.ID getID() {
                return id;
            }

            @Override
            public String getName() {
                return id.getSimpleID();
            }

            @Override
            public Type getType() {
                return Type.CUSTOM;
            }

            private void save() {
                File file = fileOf(id);
                if (file == null) return;
                YamlConfiguration yaml = new YamlConfiguration();
                yaml.set("texture", getTexture());
                yaml.set("signature", getSignature());
                try {
                    file.getParentFile().mkdirs();
                    yaml.save(file);
                } catch (IOException e) {
                    Bukkit.getLogger().warning("[PlayerNPC] Could not save skin " + id + ": " + e.getMessage());
                }
            }

            private static File folder() {
                Plugin playerNPC = Bukkit.getServer() == null ? null : Bukkit.getPluginManager().getPlugin("PlayerNPC");
                return playerNPC == null ? null : new File(playerNPC.getDataFolder(), "skins" + File.separator + "custom");
            }

            private static File fileOf(NPCLib.Registry.ID id) {
                File folder = folder();
                return folder == null ? null : new File(new File(folder, id.getNamespace()), id.getSimpleID() + ".yml");
            }
        }

        /** The skin of a player the server knows (online or offline), derived from that player's UUID. */
        public static class Minecraft extends Skin {

            private final String playerName;

            private Minecraft(String playerName, UUID playerId) {
                // The texture comes from the player's UUID, so it is always the same for one UUID,
                // but it is not the skin Mojang's services hold for that account.
                this(playerName, textureValue(playerId.toString().replace("-", ""), playerName, "minecraft:" + playerId));
            }

            private Minecraft(String playerName, String texture) {
                super(texture, signatureOf(texture));
                this.playerName = playerName;
            }

            public static CompletableFuture<FetchResult<Minecraft>> fetchSkinAsync(Plugin plugin, String playerName) {
                return nextTick(plugin, () -> {
                    OfflinePlayer known = findKnownPlayer(playerName);
                    return FetchResult.of(known == null ? null : new Minecraft(known.getName(), known.getUniqueId()));
                });
            }

            private static OfflinePlayer findKnownPlayer(String name) {
                if (name == null || name.isEmpty()) return null;
                for (Player online : Bukkit.getOnlinePlayers()) if (name.equalsIgnoreCase(online.getName())) return online;
                for (OfflinePlayer offline : Bukkit.getOfflinePlayers()) if (name.equalsIgnoreCase(offline.getName())) return offline;
                return null;
            }

            /** Names of the players the server knows. */
            public static List<String> getSuggestedSkinNames() {
                Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                Bukkit.getOnlinePlayers().forEach(p -> names.add(p.getName()));
                for (OfflinePlayer offline : Bukkit.getOfflinePlayers()) if (offline.getName() != null) names.add(offline.getName());
                return new ArrayList<>(names);
            }

            @Override
            public String getName() {
                return playerName;
            }

            @Override
            public Type getType() {
                return Type.MINECRAFT;
            }
        }

        /** A MineSkin skin, by numeric id or generated from an image URL (the id derives from the URL). */
        public static class MineSkin extends Skin {

            private static final Pattern ID = Pattern.compile("[0-9]{1,10}");
            private static final Map<String, MineSkin> FETCHED = new LinkedHashMap<>();
            private static final Set<String> WEBSITES = new LinkedHashSet<>();

            private final String id;

            private MineSkin(String id) {
                this(id, textureValue(hex(digest("SHA-256", ("mineskin:" + id).getBytes(StandardCharsets.UTF_8))).substring(0, 32), "MineSkin_" + id, "mineskin:" + id));
            }

            private MineSkin(String id, String texture) {
                super(texture, signatureOf(texture));
                this.id = id;
            }

            public static CompletableFuture<FetchResult<MineSkin>> fetchSkinAsync(Plugin plugin, String id) {
                return nextTick(plugin, () -> FetchResult.of(byId(id)));
            }

            public static CompletableFuture<FetchResult<MineSkin>> generateSkinFromURLAsync(String url) {
                return nextTick(null, () -> {
                    URI uri = parseImageURL(url);
                    if (uri == null) return FetchResult.of(null);
                    // The image is never downloaded or sent to the MineSkin service, which makes a
                    // skin from the image itself. Here the id is the first 8 hex digits of the
                    // URL's SHA-256, taken modulo 1,000,000,000, plus 1: a hash starting 00000000
                    // gives id 1, and the same URL always gives the same skin.
                    long number = Long.parseLong(hex(digest("SHA-256", uri.toString().getBytes(StandardCharsets.UTF_8))).substring(0, 8), 16) % 1_000_000_000L + 1;
                    WEBSITES.add(uri.getScheme() + "://" + uri.getHost() + "/");
                    return FetchResult.of(byId(Long.toString(number)));
                });
            }

            private static MineSkin byId(String id) {
                if (id == null) return null;
                id = id.startsWith("#") ? id.substring(1) : id;
                if (!ID.matcher(id).matches() || Long.parseLong(id) == 0) return null;
                String normal = Long.toString(Long.parseLong(id));
                return FETCHED.computeIfAbsent(normal, MineSkin::new);
            }

            private static URI parseImageURL(String url) {
                if (url == null) return null;
                try {
                    URI uri = new URI(url.trim());
                    String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
                    if (!scheme.equals("http") && !scheme.equals("https")) return null;
                    if (uri.getHost() == null || uri.getHost().isEmpty() || uri.getPath() == null || uri.getPath().length() <= 1) return null;
                    return uri;
                } catch (Exception e) {
                    return null;
                }
            }

            /** Ids of the MineSkin skins fetched so far. */
            public static List<String> getSuggestedSkinNames() {
                return new ArrayList<>(FETCHED.keySet());
            }

            /** Websites that skin images were generated from so far. */
            public static List<String> getSuggestedSkinWebsites() {
                return new ArrayList<>(WEBSITES);
            }

            static void forgetAll() {
                FETCHED.clear();
                WEBSITES.clear();
            }

            public String getId() {
                return id;
            }

            @Override
            public String getName() {
                return id;
            }

            @Override
            public Type getType() {
                return Type.MINESKIN;
            }
        }
    }
}
