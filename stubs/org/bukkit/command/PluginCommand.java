// Stand-in for Paper's PluginCommand: runs its executor and shows the usage when that returns false.
package org.bukkit.command;

public final class PluginCommand extends Command {

    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * Unlike Paper, skips the enabled and permission checks and always returns true.
     */
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!executor.onCommand(sender, this, commandLabel, args)) {
            sender.sendMessage(usage.replace("<command>", commandLabel));
        }
        return true;
    }
}
