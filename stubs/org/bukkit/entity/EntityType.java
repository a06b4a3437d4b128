// Stand-in for the Bukkit API: a few entity types.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, WOLF, CAT, ZOMBIE, COW
}
