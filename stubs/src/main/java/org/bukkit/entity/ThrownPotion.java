// Stand-in for a thrown splash potion: its shooter and effects.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;

public class ThrownPotion extends Projectile
{
    private final Collection<PotionEffect> effects;

    public ThrownPotion(Location location, LivingEntity shooter, Collection<PotionEffect> effects)
    {
        super(EntityType.SPLASH_POTION, location, shooter);
        this.effects = effects;
    }

    public Collection<PotionEffect> getEffects() {
        return effects;
    }
}
