// Stand-in for the Bukkit API (org.bukkit.inventory.ItemStack): only the members the plug-in and the stand-ins call.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import standin.server.StandInItemMeta;

public class ItemStack implements Cloneable {
    private Material type = Material.AIR;
    private int amount = 0;
    private ItemMeta meta;

    protected ItemStack() {}

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) { this(type, amount, (short) 0); }

    @Deprecated
    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        if (damage != 0) setDurability(damage);
    }

    public ItemStack(ItemStack stack) throws IllegalArgumentException {
        if (stack == null) throw new IllegalArgumentException("Cannot copy null stack");
        this.type = stack.getType();
        this.amount = stack.getAmount();
        if (stack.hasItemMeta()) setItemMeta(stack.getItemMeta());
    }

    public Material getType() { return type; }

    public void setType(Material type) {
        this.type = type;
        if (meta != null) meta = StandInItemMeta.convert(meta, type);
    }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    @Deprecated
    public void setDurability(short durability) {
        ItemMeta meta = getItemMeta();
        if (meta != null) {
            ((Damageable) meta).setDamage(durability);
            setItemMeta(meta);
        }
    }

    public ItemMeta getItemMeta() { return meta == null ? StandInItemMeta.create(type) : meta.clone(); }

    public boolean hasItemMeta() { return meta != null && !StandInItemMeta.isEmpty(meta); }

    /**
     * This always returns true, and meta of another kind is converted to fit the type, whereas
     * Bukkit returns false when the meta does not apply to the item's type.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        meta = StandInItemMeta.convert(itemMeta, type);
        return true;
    }

    public boolean isSimilar(ItemStack stack) {
        if (stack == null) return false;
        if (stack == this) return true;
        return type == stack.getType() && hasItemMeta() == stack.hasItemMeta() && (!hasItemMeta() || meta.equals(stack.meta));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        return obj instanceof ItemStack stack && amount == stack.amount && isSimilar(stack);
    }

    @Override
    public int hashCode() { return Objects.hash(type, amount, hasItemMeta() ? meta : null); }

    @Override
    public ItemStack clone() {
        try {
            ItemStack itemStack = (ItemStack) super.clone();
            if (meta != null) itemStack.meta = meta.clone();
            return itemStack;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder toString = new StringBuilder("ItemStack{").append(type).append(" x ").append(amount);
        if (hasItemMeta()) toString.append(", ").append(meta);
        return toString.append('}').toString();
    }
}
