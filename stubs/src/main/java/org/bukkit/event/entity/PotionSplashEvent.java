// Stand-in for Bukkit's event of a splash potion landing on entities.
package org.bukkit.event.entity;

import java.util.Collection;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PotionSplashEvent extends Event implements Cancellable
{
    private final ThrownPotion potion;
    private final Collection<LivingEntity> affected;

    public PotionSplashEvent(ThrownPotion potion, Collection<LivingEntity> affected)
    {
        this.potion = potion;
        this.affected = affected;
    }

    public ThrownPotion getEntity() {
        return potion;
    }

    public Collection<LivingEntity> getAffectedEntities() {
        // Gives the given collection itself, where Bukkit's returns a new list of the affected
        // entities.
        return affected;
    }
}
