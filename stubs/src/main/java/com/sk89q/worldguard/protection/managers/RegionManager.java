// Small working replacement of WorldGuard's region manager: one world's regions.
package com.sk89q.worldguard.protection.managers;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class RegionManager
{
    private final List<ProtectedRegion> regions = new ArrayList<ProtectedRegion>();

    public void addRegion(ProtectedRegion region) {
        regions.add(region);
    }

    public ApplicableRegionSet getApplicableRegions(Location location)
    {
        List<ProtectedRegion> applicable = new ArrayList<ProtectedRegion>();
        // Plain scan; no priorities or parents, unlike WorldGuard.
        for (ProtectedRegion region : regions)
            if (region.contains(location))
                applicable.add(region);
        return new ApplicableRegionSet(applicable);
    }
}
