// Stand-in for Paper's PluginManager.
package org.bukkit.plugin;

public interface PluginManager {
    void disablePlugin(Plugin plugin);
}
