// Small working replacement of a GriefPrevention claim: a box in x and z of one world, its owner and the players trusted to build.
package me.ryanhamshire.GriefPrevention;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class Claim
{
    private final World world;
    private final double minX, minZ, maxX, maxZ;
    private final String ownerName;
    private final List<String> trusted;

    public Claim(World world, double x1, double z1, double x2, double z2, String ownerName, List<String> trusted)
    {
        this.world = world;
        minX = Math.min(x1, x2);
        maxX = Math.max(x1, x2);
        minZ = Math.min(z1, z2);
        maxZ = Math.max(z1, z2);
        this.ownerName = ownerName;
        this.trusted = trusted;
    }

    public boolean contains(Location location)
    {
        return location.getWorld() == world && location.getX() >= minX && location.getX() <= maxX
                && location.getZ() >= minZ && location.getZ() <= maxZ;
    }

    /**
     * Null when the player may build here, else the reason why not.
     */
    public String allowBuild(Player player)
    {
        if (player.getName().equals(ownerName) || trusted.contains(player.getName()))
            return null;
        return "You don't have " + ownerName + "'s permission to build here.";
    }

    public String getOwnerName() {
        return ownerName;
    }
}
