package com.dravinia.soulbinder;

import org.bukkit.plugin.java.JavaPlugin;

public final class DraviniaAdminNotice {

    // Tells the server admin, on the console, that bonds are not saved anywhere.
    static void register(JavaPlugin plugin) {
        plugin.getLogger().warning("Soul bonds are kept in memory only: they are cleared when the server stops or reloads.");
    }
}
