/*
 * Stand-in for the Paper API (the host, which is not rebuilt): a world holds no blocks here; what happens in it is printed.
 */
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {

    private final Server server;

    public World(Server server) {
        this.server = server;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        server.print("[world drop] " + item + " at " + location);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        server.print("[world particle] " + particle + " x" + count + " at " + location);
    }
}
