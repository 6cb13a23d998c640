// Part of the stand-in server: the item metas of the Bukkit API (org.bukkit.inventory.meta.*), chosen by material
// as the server's item factory does (heads, banners, potions, leather armour, enchanted books, shields).
package standin.server;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.BlockState;
import org.bukkit.block.banner.Pattern;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;
import standin.server.world.StandInBanner;
import standin.server.world.StandInDataContainer;

public class StandInItemMeta implements Damageable {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private int damage;
    private StandInDataContainer data = new StandInDataContainer();

    /** The meta a new stack of this material gets; null for air. */
    public static ItemMeta create(Material type) {
        String name = type.name();
        if (name.equals("AIR") || name.equals("CAVE_AIR") || name.equals("VOID_AIR")) return null;
        if (name.endsWith("_HEAD") || name.endsWith("_SKULL")) return new Skull();
        if (name.endsWith("_BANNER")) return new Banner();
        if (name.equals("POTION") || name.equals("SPLASH_POTION") || name.equals("LINGERING_POTION") || name.equals("TIPPED_ARROW")) return new Potion();
        if (name.startsWith("LEATHER_")) return new Leather();
        if (name.equals("ENCHANTED_BOOK")) return new EnchantmentStorage();
        if (name.equals("SHIELD")) return new BlockStateHolder(type);
        // Any material not matched above gets the plain meta here, where CraftBukkit's item
        // factory has further kinds such as book, firework and map metas, and block state metas
        // for many blocks besides the shield.
        return new StandInItemMeta();
    }

    /** The meta as a stack of this material keeps it: the common part carries over into the material's kind. */
    public static ItemMeta convert(ItemMeta meta, Material type) {
        ItemMeta fresh = create(type);
        if (fresh == null) return null;
        if (fresh.getClass() == meta.getClass()) return meta.clone();
        StandInItemMeta target = (StandInItemMeta) fresh, source = (StandInItemMeta) meta;
        target.displayName = source.displayName;
        target.lore = source.lore == null ? null : new ArrayList<>(source.lore);
        target.enchants = new LinkedHashMap<>(source.enchants);
        target.flags = EnumSet.copyOf(source.flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : source.flags);
        target.unbreakable = source.unbreakable;
        target.damage = source.damage;
        target.data = source.data.copy();
        return target;
    }

    public static boolean isEmpty(ItemMeta meta) { return meta.getClass() == StandInItemMeta.class && meta.equals(new StandInItemMeta()); }

    @Override public boolean hasDisplayName() { return displayName != null && !displayName.isEmpty(); }
    @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
    @Override public void setDisplayName(String name) { this.displayName = name; }
    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    @Override public boolean hasEnchants() { return !enchants.isEmpty(); }
    @Override public boolean hasEnchant(Enchantment ench) { return enchants.containsKey(ench); }
    @Override public int getEnchantLevel(Enchantment ench) { return enchants.getOrDefault(ench, 0); }
    @Override public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (ignoreLevelRestriction || level >= ench.getStartLevel() && level <= ench.getMaxLevel()) {
            Integer old = enchants.put(ench, level);
            return old == null || old != level;
        }
        return false;
    }

    @Override public boolean removeEnchant(Enchantment ench) { return enchants.remove(ench) != null; }
    @Override public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }
    @Override public void removeItemFlags(ItemFlag... itemFlags) { List.of(itemFlags).forEach(flags::remove); }
    @Override public Set<ItemFlag> getItemFlags() { return EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : flags); }
    @Override public boolean hasItemFlag(ItemFlag flag) { return flags.contains(flag); }
    @Override public boolean isUnbreakable() { return unbreakable; }
    @Override public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }
    @Override public boolean hasDamage() { return damage > 0; }
    @Override public int getDamage() { return damage; }
    @Override public void setDamage(int damage) { this.damage = damage; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta clone = (StandInItemMeta) super.clone();
            clone.lore = lore == null ? null : new ArrayList<>(lore);
            clone.enchants = new LinkedHashMap<>(enchants);
            clone.flags = getItemFlags();
            clone.data = data.copy();
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StandInItemMeta other) || other.getClass() != getClass()) return false;
        return Objects.equals(getDisplayName(), other.getDisplayName()) && Objects.equals(hasLore() ? lore : null, other.hasLore() ? other.lore : null)
                && enchants.equals(other.enchants) && flags.equals(other.flags) && unbreakable == other.unbreakable && damage == other.damage
                && data.equals(other.data) && Objects.equals(extra(), other.extra());
    }

    @Override
    public int hashCode() { return Objects.hash(getDisplayName(), enchants, flags, unbreakable, damage, extra()); }

    /** What the kind adds, for equals and toString. */
    protected Object extra() { return null; }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(getClass().getSimpleName()).append('{');
        if (hasDisplayName()) s.append("display-name=").append(displayName).append(", ");
        if (hasLore()) s.append("lore=").append(lore).append(", ");
        if (hasEnchants()) s.append("enchants=").append(enchants).append(", ");
        if (!flags.isEmpty()) s.append("flags=").append(flags).append(", ");
        if (unbreakable) s.append("unbreakable, ");
        if (damage > 0) s.append("damage=").append(damage).append(", ");
        if (extra() != null) s.append(extra()).append(", ");
        if (s.charAt(s.length() - 1) == ' ') s.setLength(s.length() - 2);
        return s.append('}').toString();
    }

    public static class Skull extends StandInItemMeta implements SkullMeta {
        private String owner;
        private Object profile; // a com.mojang.authlib.GameProfile, set by plug-ins through reflection

        @Override public String getOwner() { return owner; }
        @Override public boolean hasOwner() { return owner != null; }
        /**
         * Any name is taken and true returned here; CraftBukkit's skull meta returns false for
         * names longer than sixteen characters.
         */
        @Override public boolean setOwner(String owner) { this.owner = owner; return true; }
        @Override public OfflinePlayer getOwningPlayer() { return owner == null ? null : Bukkit.getOfflinePlayer(owner); }
        @Override public boolean setOwningPlayer(OfflinePlayer owner) { this.owner = owner == null ? null : owner.getName(); return true; }
        @Override public Skull clone() { return (Skull) super.clone(); }
        @Override protected Object extra() { return owner == null && profile == null ? null : "owner=" + owner + (profile != null ? ", profile=" + profile : ""); }
    }

    public static class Banner extends StandInItemMeta implements BannerMeta {
        private DyeColor baseColor;
        private List<Pattern> patterns = new ArrayList<>();

        @Override public DyeColor getBaseColor() { return baseColor; }
        @Override public void setBaseColor(DyeColor color) { this.baseColor = color; }
        @Override public List<Pattern> getPatterns() { return new ArrayList<>(patterns); }
        @Override public void setPatterns(List<Pattern> patterns) { this.patterns = new ArrayList<>(patterns); }
        @Override public void addPattern(Pattern pattern) { patterns.add(pattern); }
        @Override public Pattern getPattern(int i) { return patterns.get(i); }
        @Override public Pattern removePattern(int i) { return patterns.remove(i); }
        @Override public void setPattern(int i, Pattern pattern) { patterns.set(i, pattern); }
        @Override public int numberOfPatterns() { return patterns.size(); }

        @Override
        public Banner clone() {
            Banner clone = (Banner) super.clone();
            clone.patterns = new ArrayList<>(patterns);
            return clone;
        }

        @Override protected Object extra() { return baseColor == null && patterns.isEmpty() ? null : "base=" + baseColor + ", patterns=" + patterns; }
    }

    public static class Potion extends StandInItemMeta implements PotionMeta {
        private PotionData base = new PotionData(PotionType.UNCRAFTABLE);
        private List<PotionEffect> customEffects = new ArrayList<>();
        private Color color;

        @Override public void setBasePotionData(PotionData data) { this.base = Objects.requireNonNull(data, "PotionData cannot be null"); }
        @Override public PotionData getBasePotionData() { return base; }
        @Override public boolean hasCustomEffects() { return !customEffects.isEmpty(); }
        @Override public List<PotionEffect> getCustomEffects() { return new ArrayList<>(customEffects); }

        @Override
        public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
            for (int i = 0; i < customEffects.size(); i++) {
                if (customEffects.get(i).getType().equals(effect.getType())) {
                    if (!overwrite) return false;
                    customEffects.set(i, effect);
                    return true;
                }
            }
            customEffects.add(effect);
            return true;
        }

        @Override public boolean removeCustomEffect(PotionEffectType type) { return customEffects.removeIf(e -> e.getType().equals(type)); }
        @Override public boolean hasCustomEffect(PotionEffectType type) { return customEffects.stream().anyMatch(e -> e.getType().equals(type)); }

        @Override
        public boolean clearCustomEffects() {
            boolean changed = !customEffects.isEmpty();
            customEffects.clear();
            return changed;
        }

        @Override public boolean hasColor() { return color != null; }
        @Override public Color getColor() { return color; }
        @Override public void setColor(Color color) { this.color = color; }

        @Override
        public Potion clone() {
            Potion clone = (Potion) super.clone();
            clone.customEffects = new ArrayList<>(customEffects);
            return clone;
        }

        @Override protected Object extra() { return "potion=" + base.getType() + ", effects=" + customEffects + (color != null ? ", color=" + color : ""); }
    }

    public static class Leather extends StandInItemMeta implements LeatherArmorMeta {
        private static final Color DEFAULT_LEATHER_COLOR = Color.fromRGB(0xA06540);
        private Color color = DEFAULT_LEATHER_COLOR;

        @Override public Color getColor() { return color; }
        @Override public void setColor(Color color) { this.color = color == null ? DEFAULT_LEATHER_COLOR : color; }
        @Override public Leather clone() { return (Leather) super.clone(); }
        @Override protected Object extra() { return color.equals(DEFAULT_LEATHER_COLOR) ? null : "color=" + color; }
    }

    public static class EnchantmentStorage extends StandInItemMeta implements EnchantmentStorageMeta {
        private Map<Enchantment, Integer> stored = new LinkedHashMap<>();

        @Override public boolean hasStoredEnchants() { return !stored.isEmpty(); }
        @Override public boolean hasStoredEnchant(Enchantment ench) { return stored.containsKey(ench); }
        @Override public int getStoredEnchantLevel(Enchantment ench) { return stored.getOrDefault(ench, 0); }
        @Override public Map<Enchantment, Integer> getStoredEnchants() { return new LinkedHashMap<>(stored); }

        @Override
        public boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
            if (ignoreLevelRestriction || level >= ench.getStartLevel() && level <= ench.getMaxLevel()) {
                Integer old = stored.put(ench, level);
                return old == null || old != level;
            }
            return false;
        }

        @Override public boolean removeStoredEnchant(Enchantment ench) { return stored.remove(ench) != null; }

        @Override
        public EnchantmentStorage clone() {
            EnchantmentStorage clone = (EnchantmentStorage) super.clone();
            clone.stored = new LinkedHashMap<>(stored);
            return clone;
        }

        @Override protected Object extra() { return stored.isEmpty() ? null : "stored-enchants=" + stored; }
    }

    /** A shield's meta: its block state is a banner (unplaced). */
    public static class BlockStateHolder extends StandInItemMeta implements BlockStateMeta {
        private final Material material;
        private StandInBanner state;

        BlockStateHolder(Material material) { this.material = material; }

        @Override public boolean hasBlockState() { return state != null; }

        @Override
        public BlockState getBlockState() {
            return state != null ? copy(state) : new StandInBanner(Material.WHITE_BANNER, DyeColor.WHITE);
        }

        @Override
        public void setBlockState(BlockState blockState) {
            if (!(blockState instanceof StandInBanner banner)) throw new IllegalArgumentException("Invalid blockState for " + material);
            this.state = copy(banner);
        }

        private static StandInBanner copy(StandInBanner banner) {
            StandInBanner copy = new StandInBanner(banner.getType(), banner.getBaseColor());
            copy.setPatterns(banner.getPatterns());
            return copy;
        }

        @Override public BlockStateHolder clone() { return (BlockStateHolder) super.clone(); }

        @Override protected Object extra() { return state == null ? null : "banner=" + state.getBaseColor() + " " + state.getPatterns(); }
    }
}
