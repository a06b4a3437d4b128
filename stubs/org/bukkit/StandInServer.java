// Stand-in for a Bukkit/Paper game server (not a real one): loads the plugin that plugin.yml names,
// then plays console lines read from standard input (see README.md) and runs its ticks.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
    public static StandInServer current;
    public final PrintStream out;
    public final PluginManager pluginManager = new PluginManager();
    public final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Entity> mobs = new ArrayList<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>(); // next tick, period
    private final CommandSender console;
    private final Map<?, ?> commands;
    private final JavaPlugin plugin;
    private long tick;

    public StandInServer(Path workFolder, PrintStream out) throws Exception {
        current = this;
        this.out = out;
        console = m -> out.println("[console] " + ChatColor.stripColor(m));
        Map<?, ?> yml;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        commands = (Map<?, ?>) yml.get("commands");
        String name = (String) yml.get("name");
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, workFolder.resolve("plugins").resolve(name).toFile());
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Path.of(""), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (!server.line(line)) return;
        }
        server.line("stop");
    }

    // Plays one console line; false once the server has stopped.
    public boolean line(String text) {
        text = text.trim();
        String[] a = text.split(" +");
        try {
            switch (a[0]) {
                case "" -> { }
                case "join" -> {
                    Player p = players.computeIfAbsent(a[1], n -> new Player(n, new Location(world("world"), 0, 64, 0)));
                    p.online = true;
                    out.println(a[1] + " joined");
                    pluginManager.callEvent(new PlayerJoinEvent(p));
                }
                // No quit event is fired here, unlike a real server.
                case "quit" -> player(a[1]).online = false;
                case "hold" -> player(a[1]).getInventory().mainHand = new ItemStack(Material.valueOf(a[2]),
                        a.length > 3 ? ChatColor.translateAlternateColorCodes('&', text.split(" +", 4)[3]) : null);
                case "tp" -> player(a[1]).location = location(a, 2);
                case "spawn" -> mobs.add(a.length > 6 ? new Tameable(EntityType.valueOf(a[1]), location(a, 2), player(a[6]))
                        : new LivingEntity(EntityType.valueOf(a[1]), location(a, 2)));
                // Offline players can be hit here too, which a real server cannot do because it
                // has no entity for them.
                case "damage" -> damage(player(a[1]), Double.parseDouble(a[2]));
                case "tick" -> {
                    for (int i = Integer.parseInt(a[1]); i > 0; i--) tick();
                }
                case "look" -> {
                    Player p = player(a[1]);
                    AttributeInstance max = p.getAttribute(Attribute.MAX_HEALTH);
                    out.println(p.getName() + ": health " + p.getHealth() + ", max health " + max.getValue()
                            + " (base " + max.getBaseValue() + "), effects " + p.effects);
                }
                case "stop" -> {
                    // Only onDisable runs: tasks and listeners stay and later lines are still
                    // played. Bukkit's disable also cancels the plugin's tasks and drops its
                    // listeners.
                    plugin.onDisable();
                    return false;
                }
                default -> {
                    boolean fromConsole = a[0].startsWith("/");
                    command(fromConsole ? console : player(a[0]), fromConsole ? text : text.split(" +", 2)[1]);
                }
            }
        } catch (RuntimeException e) {
            out.println("Error: " + e.getMessage());
        }
        return true;
    }

    private Player player(String name) {
        return Objects.requireNonNull(players.get(name), "no player " + name);
    }

    private World world(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    private Location location(String[] a, int i) {
        return new Location(world(a.length > i + 3 ? a[i + 3] : "world"),
                Double.parseDouble(a[i]), Double.parseDouble(a[i + 1]), Double.parseDouble(a[i + 2]));
    }

    private void command(CommandSender sender, String text) {
        String[] a = text.substring(1).split(" +");
        if (!text.startsWith("/") || !commands.containsKey(a[0])) {
            sender.sendMessage("Unknown command");
            return;
        }
        // Calls onCommand directly, with no permission check, and ignores its result. Bukkit
        // checks the permission from plugin.yml and sends the command's usage text when onCommand
        // returns false.
        plugin.onCommand(sender, new Command(a[0]), a[0], Arrays.copyOfRange(a, 1, a.length));
    }

    private void damage(Player p, double amount) {
        EntityDamageEvent event = new EntityDamageEvent(p, amount);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            out.println(p.getName() + ": damage cancelled, health " + p.getHealth());
        } else if (p.getHealth() - amount <= 0) {
            // A fatal hit refills health to max at once and the player stays online, whereas a
            // real server kills the player and waits for a respawn.
            p.setHealth(p.getAttribute(Attribute.MAX_HEALTH).getValue());
            out.println(p.getName() + " died and respawned, health " + p.getHealth());
        } else {
            p.setHealth(p.getHealth() - amount);
            out.println(p.getName() + " took " + amount + " damage, health " + p.getHealth());
        }
    }

    private void tick() {
        tick++;
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.effects.replaceAll((type, left) -> left - 1);
            p.effects.values().removeIf(left -> left <= 0);
        }
        tasks.forEach((task, t) -> {
            if (tick >= t[0]) {
                t[0] += t[1];
                task.run();
            }
        });
    }

    public void schedule(Runnable task, long delay, long period) {
        tasks.put(task, new long[] {tick + delay, period});
    }

    // Online players and mobs in the entity's world inside the box around it, never the entity.
    public List<Entity> nearby(Entity self, double dx, double dy, double dz) {
        Location c = self.getLocation();
        return Stream.concat(Bukkit.getOnlinePlayers().stream(), mobs.stream())
                .filter(e -> e != self && e.getWorld() == c.getWorld())
                .filter(e -> Math.abs(e.getLocation().x - c.x) <= dx && Math.abs(e.getLocation().y - c.y) <= dy
                        && Math.abs(e.getLocation().z - c.z) <= dz).toList();
    }
}
