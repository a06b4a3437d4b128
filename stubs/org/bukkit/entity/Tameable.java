// Stand-in for the Bukkit API: a mob that knows who tamed it.
package org.bukkit.entity;

import org.bukkit.Location;

public class Tameable extends LivingEntity {
    private final Entity owner;

    public Tameable(EntityType type, Location location, Entity owner) {
        super(type, location);
        this.owner = owner;
    }

    public Entity getOwner() {
        return owner;
    }
}
