// Stand-in for the Bukkit API: a few item materials.
package org.bukkit;

public enum Material {
    AIR, DIAMOND_SWORD, STONE, BONE
}
