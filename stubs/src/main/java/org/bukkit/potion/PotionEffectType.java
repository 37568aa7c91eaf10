// Stand-in for Bukkit's potion effect types: the harmful ones and some harmless ones.
package org.bukkit.potion;

public enum PotionEffectType
{
    HARM, POISON, WEAKNESS, SLOW, SPEED, HEAL, REGENERATION
}
