// Stand-in for a Bukkit entity: its type and where it stands.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class Entity
{
    private final EntityType type;
    private Location location;

    public Entity(EntityType type, Location location)
    {
        this.type = type;
        this.location = location;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * The other online players in this entity's world within x, y and z blocks of it each way.
     */
    public List<Entity> getNearbyEntities(double x, double y, double z)
    {
        List<Entity> nearby = new ArrayList<Entity>();
        // Only online players count here; Bukkit also returns mobs and other entities.
        for (Player player : Bukkit.getOnlinePlayers())
        {
            Location at = player.getLocation();
            if (player != this && at.getWorld() == getWorld() && Math.abs(at.getX() - location.getX()) <= x
                    && Math.abs(at.getY() - location.getY()) <= y && Math.abs(at.getZ() - location.getZ()) <= z)
                nearby.add(player);
        }
        return nearby;
    }
}
