// Stand-in for the Bukkit API: a material with an optional display name.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final String displayName;

    public ItemStack(Material type, String displayName) {
        this.type = type;
        this.displayName = displayName;
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        return new ItemMeta(displayName);
    }
}
