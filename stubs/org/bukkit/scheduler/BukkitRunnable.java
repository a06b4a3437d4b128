// Stand-in for the Bukkit API: a task run by the server's ticks.
package org.bukkit.scheduler;

import org.bukkit.StandInServer;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        StandInServer.current.schedule(this, delay, period);
    }
}
