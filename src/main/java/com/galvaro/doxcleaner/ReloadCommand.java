/*
 * Handles the plug-in command: a first argument of reload or clean, in any case, calls the
 * plug-in's reload() or forceClean() and then confirms to the sender.
 */
package com.galvaro.doxcleaner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public final class ReloadCommand implements CommandExecutor {

    private final DoxCleaner plugin;

    public ReloadCommand(DoxCleaner plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Без аргумента или с неизвестным - сервер покажет usage из plugin.yml
        if (args.length == 0) {
            return false;
        }

        // Only args[0] is checked, so any words after it are ignored, as in "reload now".
        if (args[0].equalsIgnoreCase("reload")) {
            plugin.reload();
            sender.sendMessage("DoxCleaner reloaded!");
            return true;
        }

        if (args[0].equalsIgnoreCase("clean")) {
            plugin.forceClean();
            sender.sendMessage("DoxCleaner cleaned!");
            return true;
        }

        return false;
    }
}
