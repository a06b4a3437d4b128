/*
 * Lets players trade base max health for soul bonds to a held item type, a nearby mob or a block
 * location, kept in memory per owner UUID. Commands create, list and release bonds: binding
 * subtracts the configured cost from the MAX_HEALTH base value, and releasing adds the stored cost
 * back. A repeating task gives each online owner potion effects per bond, and a damage listener
 * cancels fatal damage once per bond cooldown. The bonds map is shared by the commands, the task
 * and the listener. onDisable returns the sacrificed health of owners who are online before the
 * map is cleared.
 */
package com.dravinia.soulbinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Serves as both the plugin and its own event listener, registered against itself in onEnable.
 */
public class SoulBinder extends JavaPlugin implements Listener {

    // --- Bond types ---
    public enum BondType {
        ITEM, MOB, LOCATION
    }

    /**
     * Only the target field that matches type is filled, and the other two stay null.
     * resurrectionAvailableAt is the only mutable field and is written by onEntityDamage.
     */
    public static class Bond {
        public final UUID bondId;                 // full ID (internal)
        public final UUID owner;
        public final BondType type;
        public final String targetDescription;    // e.g. item name, mob type, coordinates
        public final UUID targetEntity;           // for MOB type
        public final String itemMaterial;         // for ITEM type
        public final Location location;           // for LOCATION type
        public final double healthCost;
        // Resurrection availability timestamp (ms epoch) for this bond. 0 = available.
        public long resurrectionAvailableAt;

        public Bond(UUID owner, BondType type, String desc, UUID entity, String material, Location loc, double cost) {
            this.bondId = UUID.randomUUID();
            this.owner = owner;
            this.type = type;
            this.targetDescription = desc;
            this.targetEntity = entity;
            this.itemMaterial = material;
            this.location = loc;
            this.healthCost = cost;
            this.resurrectionAvailableAt = 0L;
        }
    }

    /**
     * Keyed by owner UUID, each value is a plain ArrayList that handleBind creates with
     * computeIfAbsent and that commands, the buff task and listeners read or change. A list can
     * stay empty after a failed bind or a release, so readers check isEmpty as well as null.
     */
    private final Map<UUID, List<Bond>> bonds = new ConcurrentHashMap<>();
    /**
     * Holds at most one message per player, since a later put replaces an earlier one.
     * onPlayerJoin removes and sends it.
     */
    private final Map<UUID, String> pendingMessages = new ConcurrentHashMap<>();

    // Config
    private double healthCostItem;
    /**
     * Costs are in health points and are subtracted from the base max health when a bond is made.
     */
    private double healthCostMob;
    private double healthCostLocation;
    private int maxBondsPerPlayer;
    private int buffDurationTicks;
    private int buffIntervalTicks;
    private boolean particleEffects;
    private int resurrectionCooldownSeconds;
    private double locationBuffRadius;

    // Messages
    private String msgBondCreated;
    private String msgBondReleased;
    private String msgNoBonds;
    private String msgMaxBonds;
    private String msgResurrected;
    private String msgInsufficientHealth;

    /**
     * saveDefaultConfig runs before loadConfigValues so the config file exists when it is read.
     * Values load before startBuffTask because that method reads buffIntervalTicks once when it
     * schedules the timer.
     */
    @Override
    public void onEnable() {
        DraviniaAdminNotice.register(this);
        saveDefaultConfig();
        loadConfigValues();

        Bukkit.getPluginManager().registerEvents(this, this);
        startBuffTask();

        getLogger().info("SoulBinder enabled");
    }

    @Override
    public void onDisable() {
        // Online owners get back the max health given to the bonds cleared here.
        for (Player p : Bukkit.getOnlinePlayers()) {
            AttributeInstance maxHealth = p.getAttribute(Attribute.MAX_HEALTH);
            List<Bond> list = bonds.get(p.getUniqueId());
            if (maxHealth == null || list == null) continue;
            for (Bond b : list) maxHealth.setBaseValue(maxHealth.getBaseValue() + b.healthCost);
        }
        // Clearing happens after the loop, because the loop still needs each owner's list to add
        // their costs back.
        bonds.clear();
        pendingMessages.clear();
        getLogger().info("SoulBinder disabled");
    }

    /**
     * Falls back to def when the path is absent and turns '&' codes into colour codes, so "&cNo
     * bonds" is shown in red.
     */
    private String color(String path, String def) {
        return ChatColor.translateAlternateColorCodes('&', getConfig().getString(path, def));
    }

    /**
     * Numeric keys are read without an explicit fallback, unlike the messages below. Values are
     * read once, so a changed config only takes effect when this runs again.
     */
    private void loadConfigValues() {
        healthCostItem = getConfig().getDouble("health-cost-item");
        healthCostMob = getConfig().getDouble("health-cost-mob");
        healthCostLocation = getConfig().getDouble("health-cost-location");
        maxBondsPerPlayer = getConfig().getInt("max-bonds-per-player");
        buffDurationTicks = getConfig().getInt("buff-duration-ticks");
        buffIntervalTicks = getConfig().getInt("buff-interval-ticks");
        particleEffects = getConfig().getBoolean("particle-effects");
        resurrectionCooldownSeconds = getConfig().getInt("resurrection-cooldown-seconds");
        locationBuffRadius = getConfig().getDouble("location-buff-radius");

        msgBondCreated = color("messages.bond-created", "&aBond created");
        msgBondReleased = color("messages.bond-released", "&eBond released");
        msgNoBonds = color("messages.no-bonds", "&cNo bonds");
        msgMaxBonds = color("messages.max-bonds", "&cMax bonds reached");
        msgResurrected = color("messages.resurrected", "&dResurrected");
        msgInsufficientHealth = color("messages.insufficient-health", "&cNot enough health to sacrifice");
    }

    private void startBuffTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    List<Bond> playerBonds = bonds.get(p.getUniqueId());
                    if (playerBonds == null || playerBonds.isEmpty()) continue;
                    applyBuffs(p, playerBonds);
                }
            }
        }.runTaskTimer(this, 60L, Math.max(20, buffIntervalTicks));
    }

    /**
     * Effects are level I (amplifier 0), ambient, with no particles but with an icon. Each
     * matching bond re-adds its effect, so two mob bonds simply refresh the same regeneration.
     * Lasting buffDurationTicks, an effect stays active between runs only if that duration reaches
     * the timer period.
     */
    private void applyBuffs(Player p, List<Bond> playerBonds) {
        boolean spawned = false;
        for (Bond b : playerBonds) {
            switch (b.type) {
                case ITEM -> {
                    if (playerHoldsBoundItem(p, b)) {
                        p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, buffDurationTicks, 0, true, false, true));
                    }
                }
                case MOB -> {
                    // Mob bond: grant regeneration.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, buffDurationTicks, 0, true, false, true));
                }
                case LOCATION -> {
                    if (b.location != null && b.location.getWorld() != null
                            && p.getWorld().equals(b.location.getWorld())
                            && p.getLocation().distanceSquared(b.location) <= locationBuffRadius * locationBuffRadius) {
                        p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, buffDurationTicks, 0, true, false, true));
                    }
                }
            }
            // The burst fires on the first bond of the loop whether or not that bond granted a
            // buff.
            if (particleEffects && !spawned) {
                p.getWorld().spawnParticle(
                        Particle.WITCH,
                        p.getLocation().add(0, 1, 0),
                        6, 0.3, 0.5, 0.3, 0.01);
                spawned = true; // only one particle burst per player per cycle
            }
        }
    }

    /**
     * Only the material name is compared, so any item of that material in the main hand counts,
     * whatever its name or meta.
     */
    private boolean playerHoldsBoundItem(Player p, Bond b) {
        if (b.itemMaterial == null) return false;
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (hand == null || hand.getType() == Material.AIR) return false;
        return hand.getType().name().equals(b.itemMaterial);
    }

    // --- Commands ---
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Lowercasing the command name makes the matches below case-insensitive.
        String name = command.getName().toLowerCase();

        // /soulstatus [player] - handled uniformly so console can use it.
        if (name.equals("soulstatus")) {
            return handleStatus(sender, args);
        }

        // Every command below needs a player sender, because it reads that sender's inventory,
        // location or health.
        if (!(sender instanceof Player p)) {
            sender.sendMessage("Players only.");
            return true;
        }

        if (name.equals("soulbind")) {
            return handleBind(p, args);
        }
        if (name.equals("soulrelease")) {
            return handleRelease(p, args);
        }
        // Returning false makes Bukkit show the command's usage text.
        return false;
    }

    /**
     * Steps run in this order: the bond limit is checked, the bond is built for its type, health
     * is sacrificed, and only then is the bond stored. Any early return leaves the list unchanged.
     */
    private boolean handleBind(Player p, String[] args) {
        if (args.length < 1) {
            p.sendMessage(ChatColor.RED + "Usage: /soulbind <item|mob|location>");
            return true;
        }
        List<Bond> list = bonds.computeIfAbsent(p.getUniqueId(), k -> new ArrayList<>());
        if (list.size() >= maxBondsPerPlayer) {
            p.sendMessage(msgMaxBonds);
            return true;
        }
        String type = args[0].toLowerCase();

        double cost;
        Bond newBond;
        switch (type) {
            case "item" -> {
                ItemStack held = p.getInventory().getItemInMainHand();
                if (held == null || held.getType() == Material.AIR) {
                    p.sendMessage(ChatColor.RED + "Hold an item in your main hand to bind.");
                    return true;
                }
                cost = healthCostItem;
                String desc = held.getType().name();
                ItemMeta meta = held.getItemMeta();
                // A custom display name with its colours stripped replaces the material name in
                // the description, while the material name is still stored separately for the buff
                // check.
                if (meta != null && meta.hasDisplayName()) {
                    desc = ChatColor.stripColor(meta.getDisplayName());
                }
                // We store the material name for buff checks.
                newBond = new Bond(p.getUniqueId(), BondType.ITEM, desc, null, held.getType().name(), null, cost);
            }
            case "mob" -> {
                LivingEntity target = getNearestLivingEntity(p, 8);
                if (target == null) {
                    p.sendMessage(ChatColor.RED + "No living entity within 8 blocks.");
                    return true;
                }
                cost = healthCostMob;
                String desc = target.getType().name();
                // The "(tamed)" marker is added only when the mob's owner is this player.
                if (target instanceof Tameable t
                        && t.getOwner() != null && p.getUniqueId().equals(t.getOwner().getUniqueId())) {
                    desc += " (tamed)";
                }
                newBond = new Bond(p.getUniqueId(), BondType.MOB, desc, target.getUniqueId(), null, null, cost);
            }
            case "location" -> {
                cost = healthCostLocation;
                // Snapping to the block gives integer coordinates: standing at x 10.7, z -3.2
                // gives block x 10, z -4, because negative values round down.
                Location loc = p.getLocation().getBlock().getLocation();
                String worldName = loc.getWorld() != null ? loc.getWorld().getName() : "world";
                String desc = worldName + " " + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
                newBond = new Bond(p.getUniqueId(), BondType.LOCATION, desc, null, null, loc, cost);
            }
            default -> {
                p.sendMessage(ChatColor.RED + "Type must be item, mob, or location.");
                return true;
            }
        }

        // If the sacrifice is refused, the built bond is dropped and no health is taken.
        if (!sacrificeHealth(p, cost)) {
            p.sendMessage(msgInsufficientHealth);
            return true;
        }

        list.add(newBond);
        // %cost% becomes the double's text, so a cost of 4 shows as "4.0".
        p.sendMessage(msgBondCreated.replace("%cost%", String.valueOf(cost)));
        p.sendMessage(ChatColor.GRAY + "Bond ID: " + ChatColor.YELLOW + shortId(newBond.bondId));
        p.sendMessage(ChatColor.GRAY + "Bound to: " + ChatColor.AQUA + newBond.targetDescription);
        if (particleEffects) {
            p.getWorld().spawnParticle(Particle.WITCH, p.getLocation().add(0, 1, 0), 30, 0.6, 1.0, 0.6, 0.05);
        }
        return true;
    }

    /**
     * getNearbyEntities searches a box with half-size range. Starting bestDist at range squared
     * also excludes entities in the box corners, outside the sphere. The strict comparison keeps
     * the earlier entity when two are equally close, and players are never picked.
     */
    private LivingEntity getNearestLivingEntity(Player p, double range) {
        LivingEntity best = null;
        double bestDist = range * range;
        for (Entity e : p.getNearbyEntities(range, range, range)) {
            if (!(e instanceof LivingEntity living) || e instanceof Player) continue;
            double d = e.getLocation().distanceSquared(p.getLocation());
            if (d < bestDist) {
                bestDist = d;
                best = living;
            }
        }
        return best;
    }

    /**
     * Base max health must stay at least 2. Base 20 with cost 6 gives 14 and succeeds, but base 6
     * with cost 5 would give 1 and is refused. Current health is then clamped to the new effective
     * maximum, which includes modifiers.
     */
    private boolean sacrificeHealth(Player p, double amount) {
        AttributeInstance maxHealth = p.getAttribute(Attribute.MAX_HEALTH);
        if (maxHealth == null) return false;
        double base = maxHealth.getBaseValue();
        if (base - amount < 2.0) return false; // never reduce base max health below 2
        maxHealth.setBaseValue(base - amount);
        if (p.getHealth() > maxHealth.getValue()) {
            p.setHealth(maxHealth.getValue());
        }
        return true;
    }

    /**
     * The argument is matched as a case-insensitive prefix of the full bond UUID, and the first
     * bond in list order that matches is released. The cost restored is the one stored at bind
     * time, not the current config value.
     */
    private boolean handleRelease(Player p, String[] args) {
        if (args.length < 1) {
            p.sendMessage(ChatColor.RED + "Usage: /soulrelease <bondId>");
            return true;
        }
        List<Bond> list = bonds.get(p.getUniqueId());
        if (list == null || list.isEmpty()) {
            p.sendMessage(msgNoBonds);
            return true;
        }
        String prefix = args[0].toLowerCase();
        Bond found = null;
        for (Bond b : list) {
            if (b.bondId.toString().toLowerCase().startsWith(prefix)) {
                found = b;
                break;
            }
        }
        if (found == null) {
            p.sendMessage(ChatColor.RED + "Bond not found.");
            return true;
        }
        list.remove(found);
        // Restore the sacrificed max health
        AttributeInstance maxHealth = p.getAttribute(Attribute.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(maxHealth.getBaseValue() + found.healthCost);
        }
        p.sendMessage(msgBondReleased);
        return true;
    }

    /**
     * With an argument, the target must be an online player whose name matches exactly. Without
     * one, the sender must be a player, so the console has to name a target.
     */
    private boolean handleStatus(CommandSender sender, String[] args) {
        Player target;
        if (args.length >= 1) {
            target = Bukkit.getPlayerExact(args[0]);
            if (target == null) {
                sender.sendMessage(ChatColor.RED + "Player not found.");
                return true;
            }
        } else if (sender instanceof Player self) {
            target = self;
        } else {
            sender.sendMessage(ChatColor.RED + "Specify a player.");
            return true;
        }

        List<Bond> list = bonds.get(target.getUniqueId());
        if (list == null || list.isEmpty()) {
            sender.sendMessage(msgNoBonds);
            return true;
        }
        sender.sendMessage(ChatColor.GOLD + "== Soul Bonds: " + target.getName() + " ==");
        double total = 0;
        for (Bond b : list) {
            total += b.healthCost;
            sender.sendMessage(ChatColor.YELLOW + shortId(b.bondId) + ChatColor.GRAY + " | "
                    + ChatColor.AQUA + b.type.name() + ChatColor.GRAY + " | "
                    + ChatColor.WHITE + b.targetDescription + ChatColor.GRAY + " | "
                    + ChatColor.RED + "-" + b.healthCost + " HP");
        }
        sender.sendMessage(ChatColor.GRAY + "Total sacrificed: " + ChatColor.RED + total + " HP");
        return true;
    }

    private String shortId(UUID id) {
        // These first 8 hex characters are shown to players and work as a prefix for /soulrelease.
        return id.toString().substring(0, 8);
    }

    /**
     * A waiting message is sent before the bond count. Bonds stay in memory while the plugin is
     * enabled, so a player who rejoins still has them.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        String pending = pendingMessages.remove(p.getUniqueId());
        if (pending != null) {
            p.sendMessage(pending);
        }
        List<Bond> list = bonds.get(p.getUniqueId());
        if (list != null && !list.isEmpty()) {
            p.sendMessage(ChatColor.DARK_PURPLE + "You carry " + list.size() + " soul bond(s). /soulstatus to view.");
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        // Damage counts as fatal when the final damage is at least the current health.
        if (e.getFinalDamage() < p.getHealth()) return; // not fatal
        List<Bond> list = bonds.get(p.getUniqueId());
        if (list == null || list.isEmpty()) return;

        long now = System.currentTimeMillis();
        Bond resurrectBond = null;
        // Each bond has its own cooldown; the first bond that is off cooldown saves the player.
        for (Bond b : list) {
            // A new bond starts at 0, so it is available at once. The earliest bond in the list
            // that is off cooldown is the one used.
            if (now >= b.resurrectionAvailableAt) {
                resurrectBond = b;
                break;
            }
        }
        if (resurrectBond == null) return; // no bond available

        // Cancelling the event means none of the fatal damage is applied.
        e.setCancelled(true);
        AttributeInstance maxHealth = p.getAttribute(Attribute.MAX_HEALTH);
        // 20 is used as the maximum when the attribute is missing.
        double max = maxHealth != null ? maxHealth.getValue() : 20.0;
        // An effective maximum of 14 revives at 7, and a maximum of 3 revives at 2.
        p.setHealth(Math.max(2.0, max * 0.5)); // revive at 50% max health, at least 2
        // The 1000L literal makes the multiplication use long arithmetic: 300 seconds gives a
        // timestamp 300000 ms ahead.
        resurrectBond.resurrectionAvailableAt = now + resurrectionCooldownSeconds * 1000L;
        if (p.isOnline()) {
            p.sendMessage(msgResurrected);
        } else {
            pendingMessages.put(p.getUniqueId(), msgResurrected);
        }
        if (particleEffects) {
            p.getWorld().spawnParticle(Particle.WITCH, p.getLocation().add(0, 1, 0), 60, 1, 1, 1, 0.1);
        }
    }
}
