// Stand-in for Bukkit's static access to the one running server.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;

public final class Bukkit
{
    private static Server server;

    public static Server getServer() {
        return server;
    }

    /**
     * Replaces any earlier server; Bukkit refuses a second one.
     */
    public static void setServer(Server newServer) {
        server = newServer;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getPlayers().values();
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }

    public static Player getPlayerExact(String name) {
        // Case-sensitive here; Bukkit ignores case.
        return server.getPlayers().get(name);
    }
}
