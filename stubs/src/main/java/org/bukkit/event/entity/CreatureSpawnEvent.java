// Stand-in for Bukkit's creature spawn event.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class CreatureSpawnEvent extends Event implements Cancellable
{
    public enum SpawnReason
    {
        /**
         * Only two reasons, where Bukkit's SpawnReason has many more.
         */
        NATURAL, SPAWNER_EGG
    }

    private final LivingEntity entity;
    private final SpawnReason reason;

    public CreatureSpawnEvent(LivingEntity entity, SpawnReason reason)
    {
        this.entity = entity;
        this.reason = reason;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public SpawnReason getSpawnReason() {
        return reason;
    }
}
