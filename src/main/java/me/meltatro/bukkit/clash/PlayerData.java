/*
 * Holds one player's PvP state: whether they opted in, whether they stand on protected land,
 * whether teleport checks are bypassed, and two countdowns in seconds (protection and combat) that
 * ClashPlugin's timer task lowers by one each second. The isPvping and isProtected checks are just
 * tests of whether those counters are above zero, and lastAttacker records a name that is cleared
 * when combat ends.
 */
package me.meltatro.bukkit.clash;

public class PlayerData
{
    private boolean canPvp;
    /**
     * Starts false, so a new player counts as off protected land until setShouldBeProtected is
     * called.
     */
    private boolean shouldBeProtected;
    private boolean forceTeleport;
    private int protectTime;
    private int combatTime;
    private String lastAttacker;

    public PlayerData(boolean pvpStatus, int protectTime, int combatTime)
    {
        canPvp = pvpStatus;
        this.protectTime = protectTime;
        this.combatTime = combatTime;
        forceTeleport = false;
        lastAttacker = null;
    }
    
    
    public boolean isPvping()
    {
        if (combatTime > 0) return true;
        return false;
    }

    
    public boolean isProtected()
    {
        if (protectTime > 0) return true;
        return false;
    }

    
    public void setCanPvp(boolean newPvpStatus) {
        canPvp = newPvpStatus;
    }

    
    public boolean canPvp() {
        return canPvp;
    }

    
    public void setShouldBeProtected(boolean b) {
        this.shouldBeProtected = b;
    }

    
    /**
     * A player who opted out counts as protected wherever they are; otherwise the land flag
     * decides.
     */
    public boolean shouldBeProtected()
    {
        if (!canPvp) return true;
        return shouldBeProtected;
    }

    
    public void setProtectTime(int newProtectTime) {
        protectTime = newProtectTime;
    }

    
    public int getProtectTime() {
        return protectTime;
    }
    
    
    public void setForceTeleport(boolean b) {
        this.forceTeleport = b;
    }

    
    public boolean getForceTeleport() {
        return forceTeleport;
    }

    
    public void setCombatTime(int newCombatTime) {
        combatTime = newCombatTime;
    }

    
    public int getCombatTime() {
        return combatTime;
    }

    
    public void setLastAttacker(String playername) {
        this.lastAttacker = playername;
    }

    
    public String getLastAttacker() {
        return lastAttacker;
    }
}
