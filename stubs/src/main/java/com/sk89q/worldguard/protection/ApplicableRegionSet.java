// Small working replacement of WorldGuard's set of the regions that hold one spot.
package com.sk89q.worldguard.protection;

import java.util.Iterator;
import java.util.List;

import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class ApplicableRegionSet implements Iterable<ProtectedRegion>
{
    private final List<ProtectedRegion> regions;

    public ApplicableRegionSet(List<ProtectedRegion> regions) {
        this.regions = regions;
    }

    /**
     * False when any of the regions denies the flag.
     */
    public boolean allows(DefaultFlag flag)
    {
        // Priorities are ignored here; in WorldGuard, a higher-priority region overrides.
        for (ProtectedRegion region : regions)
            if (region.denies(flag))
                return false;
        return true;
    }

    @Override
    public Iterator<ProtectedRegion> iterator() {
        return regions.iterator();
    }
}
