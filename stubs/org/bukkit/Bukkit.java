// Stand-in for the Bukkit API: static access to the running StandInServer.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    public static PluginManager getPluginManager() {
        return StandInServer.current.pluginManager;
    }

    public static Collection<Player> getOnlinePlayers() {
        return StandInServer.current.players.values().stream().filter(Player::isOnline).toList();
    }

    /**
     * Lookup is case-sensitive here; Bukkit's getPlayerExact ignores case.
     */
    public static Player getPlayerExact(String name) {
        Player p = StandInServer.current.players.get(name);
        return p != null && p.isOnline() ? p : null;
    }
}
