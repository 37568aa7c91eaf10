// Small working replacement of a WorldGuard region: a box in x and z, its members, and the flags it denies.
package com.sk89q.worldguard.protection.regions;

import java.util.List;
import java.util.Set;

import org.bukkit.Location;

import com.sk89q.worldguard.protection.flags.DefaultFlag;

public class ProtectedRegion
{
    private final double minX, minZ, maxX, maxZ;
    private final Set<DefaultFlag> deniedFlags;
    private final List<String> members;

    public ProtectedRegion(double x1, double z1, double x2, double z2, Set<DefaultFlag> deniedFlags, List<String> members)
    {
        minX = Math.min(x1, x2);
        maxX = Math.max(x1, x2);
        minZ = Math.min(z1, z2);
        maxZ = Math.max(z1, z2);
        this.deniedFlags = deniedFlags;
        this.members = members;
    }

    /**
     * Ignores height, unlike WorldGuard's cuboid regions, which also check y.
     */
    public boolean contains(Location location) {
        return location.getX() >= minX && location.getX() <= maxX && location.getZ() >= minZ && location.getZ() <= maxZ;
    }

    public boolean denies(DefaultFlag flag) {
        return deniedFlags.contains(flag);
    }

    public boolean isMember(String playerName) {
        return members.contains(playerName);
    }
}
