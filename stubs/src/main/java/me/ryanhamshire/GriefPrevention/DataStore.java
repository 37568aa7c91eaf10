// Small working replacement of GriefPrevention's claim store.
package me.ryanhamshire.GriefPrevention;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class DataStore
{
    private final List<Claim> claims = new ArrayList<Claim>();

    public void addClaim(Claim claim) {
        claims.add(claim);
    }

    /**
     * The claim holding the spot, or null; claims reach from bedrock to the sky, so ignoreHeight
     * and the cached claim change nothing.
     */
    public Claim getClaimAt(Location location, boolean ignoreHeight, Claim cachedClaim)
    {
        for (Claim claim : claims)
            if (claim.contains(location))
                return claim;
        return null;
    }
}
