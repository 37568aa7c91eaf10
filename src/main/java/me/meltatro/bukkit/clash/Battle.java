/*
 * Models one fight as a list of players seeded with the aggressor and the attacked player, plus a
 * countdown that starts at 15, drops by one on each update() call and returns to 15 through
 * resetTimeRemaining().
 */
package me.meltatro.bukkit.clash;

import java.util.ArrayList;

import org.bukkit.entity.Player;

public class Battle
{
    private ArrayList<Player> combatants;
    private Player aggressor;
    private int timeRemaining;
    
    public Battle(Player aggressor, Player attacked)
    {
        this.aggressor = aggressor;
        this.combatants = new ArrayList<Player>();
        combatants.add(aggressor);
        combatants.add(attacked);
        timeRemaining = 15;
    }
    
    public void addCombatant(Player combatant)
    {
        combatants.add(combatant);
    }
    
    public void removeCombatant(Player combatant)
    {
        combatants.remove(combatant);
    }
    
    public void resetTimeRemaining()
    {
        timeRemaining = 15;
    }
    
    public boolean update()
    {
        if (timeRemaining <= 0) {
            return false;
        } else {
            // Starting from 15, update returns true on fifteen calls (15 down to 0) and false on
            // every later call until the timer is reset.
            timeRemaining -= 1;
            return true;
        }
    }
    
    public ArrayList<Player> getCombatants() {
        return combatants;
    }
    
    public Player getAggressor() {
        return aggressor;
    }
    
    public int getTimeRemaining() {
        return timeRemaining;
    }
}
