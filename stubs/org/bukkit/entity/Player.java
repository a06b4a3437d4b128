// Stand-in for the Bukkit API: a player with health, max health, a main hand
// and potion effects (ticks left by type).
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.StandInServer;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private final PlayerInventory inventory = new PlayerInventory();
    public final Map<PotionEffectType, Integer> effects = new EnumMap<>(PotionEffectType.class);
    private double health = 20;
    public boolean online;

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Every attribute gives the same max-health instance here, unlike Bukkit.
     */
    public AttributeInstance getAttribute(Attribute attribute) {
        return maxHealth;
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double value) {
        if (value < 0 || value > maxHealth.getValue()) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth.getValue() + ", was " + value);
        }
        health = value;
    }

    /**
     * Only the type and duration are kept; the amplifier and flags are dropped, unlike Bukkit.
     */
    public void addPotionEffect(PotionEffect effect) {
        effects.put(effect.type, effect.duration);
    }

    @Override
    public void sendMessage(String message) {
        if (online) {
            StandInServer.current.out.println("[" + name + "] " + ChatColor.stripColor(message));
        }
    }
}
