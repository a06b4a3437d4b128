// Stand-in for the Bukkit API: a named world that prints its particles.
package org.bukkit;

public class World {
    private final String name;

    World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz, double speed) {
        StandInServer.current.out.println("particle " + particle + " x" + count + " at " + at);
    }
}
