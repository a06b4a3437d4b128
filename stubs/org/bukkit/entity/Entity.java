// Stand-in for the Bukkit API: something in a world.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.StandInServer;
import org.bukkit.World;

public class Entity {
    private final UUID id = UUID.randomUUID();
    private final EntityType type;
    public Location location;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location;
    }

    public UUID getUniqueId() {
        return id;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    // Entities of the same world inside the box around this one, never this one.
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return StandInServer.current.nearby(this, x, y, z);
    }
}
