// Stand-in for Bukkit's potion effect types: the harmful ones and a harmless one.
package org.bukkit.potion;

public enum PotionEffectType
{
    HARM, POISON, WEAKNESS, SLOW, SPEED
}
