// Stand-in for the Bukkit API.
package org.bukkit.inventory.meta;

/**
 * Unlike Bukkit's ItemMeta, this stub has no setDisplayName.
 */
public class ItemMeta {
    private final String displayName;

    public ItemMeta(String displayName) {
        this.displayName = displayName;
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }
}
