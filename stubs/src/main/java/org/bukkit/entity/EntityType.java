// Stand-in for Bukkit's entity types: players, projectiles and the mobs the plugin and the console name.
package org.bukkit.entity;

public enum EntityType
{
    PLAYER, ARROW, SPLASH_POTION,
    ZOMBIE, SKELETON, CREEPER, SILVERFISH, ENDERMAN, GHAST, GIANT, BLAZE, MAGMA_CUBE, SLIME, SPIDER, PIG_ZOMBIE, WITCH, PIG
}
