/*
 * Builds Bukkit ItemStacks fluently. Each constructor creates or copies a stack and caches its
 * ItemMeta, setters change that cached meta and return this, and getItemStack writes the meta back
 * onto the stack before returning it. The leather, potion, banner and skull-owner setters do
 * nothing when the meta is of another kind. setSkullTexture and the damage setters cast the meta
 * directly instead. setDamage can swap the whole stack for air and drop the meta.
 */
package dev.dordera.randomtp.utils;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Banner;
import org.bukkit.block.BlockState;
import org.bukkit.block.banner.Pattern;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;

public class ItemBuilder {

    private ItemStack is;
    /**
     * getItemMeta hands back a copy, so edits reach is only when getItemStack runs. It becomes
     * null after setDamage replaces the stack with air.
     */
    private ItemMeta meta;

    /**
     * durability is passed to the stack as its damage value.
     */
    public ItemBuilder(Material m, Integer amount, Short durability) {
        is = new ItemStack(m, amount, durability);
        meta = is.getItemMeta();
    }

    public ItemBuilder(Material m, Integer amount) {
        is = new ItemStack(m, amount);
        meta = is.getItemMeta();
    }

    public ItemBuilder(Material m) {
        this(m, 1);
    }

    public ItemBuilder(ItemStack is) {
        // The caller's stack is cloned, so building never changes it.
        this.is = is.clone();
        meta = this.is.getItemMeta();
    }

    public ItemBuilder(ItemStack is, Integer amount) {
        // Only the type and meta of the source are copied, onto a new stack of the given amount;
        // the source itself is not changed.
        ItemStack itemStack = new ItemStack(is.getType(), amount);
        itemStack.setItemMeta(is.getItemMeta());
        this.is = itemStack;
        meta = this.is.getItemMeta();
    }

    public ItemStack getItemStack() {
        // Can be called more than once; each call writes the current meta again. After an
        // overflowing setDamage the meta is null, so plain air is returned.
        if (meta != null)
            is.setItemMeta(meta);
        return is;
    }

    //Items

    public ItemBuilder hideAttributes(){
        // Hides all seven listed tooltip sections at once.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_DYE, ItemFlag.HIDE_DESTROYS, ItemFlag.HIDE_PLACED_ON, ItemFlag.HIDE_POTION_EFFECTS);
        return this;
    }

    /**
     * The first string becomes the display name and the rest become lore. For example
     * ("Name","a","b") gives the name Name and the lore [a, b]. A single string leaves the lore
     * untouched, and at least one string is required.
     */
    public ItemBuilder setDescription(String... s){
        setName(s[0]);
        if(s.length > 1) {
            ArrayList<String> lore = new ArrayList<>();
            for(int i = 1; i < s.length; i++){
                lore.add(s[i]);
            }
            setLore(lore);
        }
        return this;
    }

    public ItemBuilder addPersistentData(NamespacedKey namespacedKey, PersistentDataType persistentDataType, Object o){
        meta.getPersistentDataContainer().set(namespacedKey, persistentDataType, o);
        return this;
    }

    /**
     * Same split as the varargs form. The list must not be empty, since get(0) is read first.
     */
    public ItemBuilder setDescription(List<String> s){
        setName(s.get(0));
        if(s.size() > 1) {
            ArrayList<String> lore = new ArrayList<>();
            for(int i = 1; i < s.size(); i++){
                lore.add(s.get(i));
            }
            setLore(lore);
        }
        return this;
    }

    public ItemBuilder setName(String s){
        meta.setDisplayName(s);
        return this;
    }

    public ItemBuilder setDamage(Integer s){
        // Damage above the type's maximum durability turns the builder into one air item with no
        // meta. For a diamond sword (max 1561), 1561 is kept and 1562 gives air. The meta must be
        // Damageable.
        if(is.getType().getMaxDurability() < s) {
            is = new ItemStack(Material.AIR);
            meta = null;
            return this;
        }
        Damageable im = (Damageable) meta;
        im.setDamage(s);
        return this;
    }

    public ItemBuilder addDamage(Integer s){
        Damageable im = (Damageable) meta;
        // Adds to the current damage through setDamage, so it uses the same air replacement. For
        // example, damage 10 plus 5 is set as 15.
        setDamage(im.getDamage() + s);
        return this;
    }

    public ItemBuilder removeDamage(Integer s){
        Damageable im = (Damageable) meta;
        // Subtracts from the current damage through setDamage.
        setDamage(im.getDamage() - s);
        return this;
    }

    public ItemBuilder setLore(String... s){
        meta.setLore(Arrays.asList(s));
        return this;
    }

    public ItemBuilder setLore(List<String> s){
        meta.setLore(s);
        return this;
    }

    //Skull

    public ItemBuilder setOwner(Player p){
        return this.setOwner(p.getName());
    }

    public ItemBuilder setOwner(String displayname){
        // The owner is set only on a player head whose meta is SkullMeta; for anything else
        // nothing changes.
        if(is.getType().equals(Material.PLAYER_HEAD) && meta instanceof SkullMeta) {
            ((SkullMeta) meta).setOwner(displayname);
        }
        return this;
    }

    /**
     * Builds a profile with a random UUID and a "textures" property holding s. It then writes that
     * profile into the meta's private profile field by reflection. If the field cannot be set, the
     * error is printed and the meta is left as it was. The meta must be SkullMeta.
     */
    public ItemBuilder setSkullTexture(String s){
        SkullMeta im = (SkullMeta) meta;
        GameProfile profile = new GameProfile(UUID.randomUUID(), null);
        profile.getProperties().put("textures", new Property("textures", s));
        Field profileField = null;
        try
        {
            profileField = im.getClass().getDeclaredField("profile");
            profileField.setAccessible(true);
            profileField.set(im, profile);
        }
        catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e1)
        {
            e1.printStackTrace();
        }
        return this;
    }

    //Color

    public ItemBuilder setLeatherColor(Color c){
        if(meta instanceof LeatherArmorMeta){
            ((LeatherArmorMeta) meta).setColor(c);
        }
        return this;
    }

    public ItemBuilder setPotionType(PotionType potionType){
        if(meta instanceof  PotionMeta){
            ((PotionMeta) meta).setBasePotionData(new PotionData(potionType));
        }
        return this;
    }

    public ItemBuilder addPottionEffect(PotionEffect potionEffect, boolean b){
        if(meta instanceof  PotionMeta){
            ((PotionMeta) meta).addCustomEffect(potionEffect, b);
        }
        return this;
    }

    public ItemBuilder setPotionColor(Color color){
        if(meta instanceof  PotionMeta){
            ((PotionMeta) meta).setColor(color);
        }
        return this;
    }

    //Enchant

    public ItemBuilder setEnchanted(){
        // Adds DURABILITY at level 1, with level restrictions enforced.
        meta.addEnchant(Enchantment.DURABILITY, 1, false);
        return this;
    }

    public ItemBuilder setEnchanted(boolean b){
        if(b)
            meta.addEnchant(Enchantment.DURABILITY, 1, false);
        return this;
    }

    /**
     * A null enchantment or a level of zero or below is ignored. An enchanted book stores the
     * enchantment instead of wearing it. In both branches the level restriction is ignored, so
     * levels above the vanilla maximum are kept.
     */
    public ItemBuilder addEnchantment(Enchantment en, Integer level){
        if(en == null || level <= 0) {
            return this;
        }
        if(is.getType().equals(Material.ENCHANTED_BOOK)) {
            ((EnchantmentStorageMeta) meta).addStoredEnchant(en, level, true);
        } else {
            meta.addEnchant(en, level, true);
        }
        return this;
    }

    public ItemBuilder removeEnchantment(Enchantment en, Integer level){
        // Removes en at whatever level it has.
        if(meta.hasEnchant(en)) {
            meta.removeEnchant(en);
        }
        return this;
    }

    public ItemBuilder setUnbreakable(){
        meta.setUnbreakable(true);
        return this;
    }

    //BANNER

    public ItemBuilder setBaseColor(DyeColor d){
        // The name check matches every dyed banner type, for example WHITE_BANNER. The meta must
        // also be BannerMeta.
        if(is.getType().name().contains("_BANNER") && meta instanceof BannerMeta){
            BannerMeta m = (BannerMeta) meta;
            m.setBaseColor(d);
        }
        return this;
    }

    public ItemBuilder addPatern(Pattern p){
        if(is.getType().name().contains("_BANNER") && meta instanceof BannerMeta){
            BannerMeta m = (BannerMeta) meta;
            m.addPattern(p);
        }
        return this;
    }

    //SHIELD

    public ItemBuilder setShieldColor(DyeColor d){
        // A shield keeps its colors in a Banner block state. getBlockState returns a copy, so the
        // state must be written back with setBlockState for the color to stick.
        if(is.getType().equals(Material.SHIELD)){
            BlockStateMeta blockStateMeta = (BlockStateMeta)meta;
            BlockState blockState = blockStateMeta.getBlockState();
            if (blockState instanceof Banner) {
                Banner banner = (Banner)blockState;
                banner.setBaseColor(d);
            }
            blockStateMeta.setBlockState(blockState);
        }
        return this;
    }



}
