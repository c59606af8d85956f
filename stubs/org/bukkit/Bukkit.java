// Stand-in for Paper's Bukkit: static access to the running StandInServer.
package org.bukkit;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.flattener.ComponentFlattener;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    static StandInServer server;

    public static List<World> getWorlds() {
        return List.of(server.world);
    }

    public static PluginManager getPluginManager() {
        return server;
    }

    public static BukkitScheduler getScheduler() {
        return server;
    }

    /**
     * Only prints plain text and returns 1; Paper returns how many received the message.
     */
    public static int broadcast(Component message) {
        StringBuilder text = new StringBuilder();
        ComponentFlattener.basic().flatten(message, text::append);
        System.out.println(text);
        return 1;
    }
}
