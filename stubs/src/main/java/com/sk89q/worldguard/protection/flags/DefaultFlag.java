// Small working replacement of WorldGuard's region flags: only PVP.
package com.sk89q.worldguard.protection.flags;

public enum DefaultFlag
{
    PVP
}
