// Stand-in for a Paper server: one world, the plug-in from plugin.yml, 20 ticks a second, console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements PluginManager, BukkitScheduler {

    private final List<Entity> entities = new ArrayList<>();
    final World world = () -> new ArrayList<>(entities);
    private final List<Timer> timers = new ArrayList<>();
    private final JavaPlugin plugin;
    private boolean enabled = true;
    private long currentTick;

    public StandInServer() throws ReflectiveOperationException {
        Bukkit.server = this;
        Map<String, String> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        StandInServer server = new StandInServer();
        for (boolean running = true; running; Thread.sleep(50)) {
            while (running && console.ready()) {
                try {
                    running = server.dispatch(console.readLine());
                } catch (RuntimeException e) {
                    System.out.println("Error: " + e);
                }
            }
            server.tick();
        }
        System.exit(0);
    }

    // Runs one console line; false once the server stops.
    public boolean dispatch(String line) {
        String[] words = line.trim().split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = plugin.getCommand(words[0]);
        if (words[0].equals("stop")) {
            disablePlugin(plugin);
            return false;
        } else if (words[0].equals("item") && args.length == 1) {
            // item and arrow are not Paper commands. They add a dropped item of the named
            // material, or an arrow that is flying, on the ground or in a block.
            entities.add(new DroppedItem(Material.valueOf(args[0].toUpperCase())));
        } else if (words[0].equals("arrow") && args.length == 1 && List.of("flying", "ground", "block").contains(args[0])) {
            entities.add(new PlacedArrow(args[0]));
        } else if (command != null) {
            command.execute(System.out::println, words[0], args);
        } else {
            System.out.println("Unknown command");
        }
        return true;
    }

    /**
     * Ticks pass only when this is called, unlike a server that ticks by itself.
     */
    public void tick() {
        currentTick++;
        for (Timer timer : List.copyOf(timers)) {
            if (!timer.cancelled && timer.nextRun <= currentTick) {
                timer.nextRun = currentTick + timer.period;
                timer.task.run();
            }
        }
        timers.removeIf(timer -> timer.cancelled);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delay, long period) {
        Timer timer = new Timer();
        timer.task = task;
        timer.period = period;
        timer.nextRun = currentTick + delay;
        timers.add(timer);
        return timer;
    }

    @Override
    public void disablePlugin(Plugin disabled) {
        if (enabled) {
            enabled = false;
            disabled.onDisable();
        }
    }

    private static final class Timer implements BukkitTask {

        private Runnable task;
        private long period;
        private long nextRun;
        private boolean cancelled;

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private abstract class Placed implements Entity {

        final String place;

        private Placed(String place) {
            this.place = place;
        }

        @Override
        public EntityType getType() {
            // Anything that is not an item reports ARROW, and items always count as on the ground.
            return this instanceof Item ? EntityType.ITEM : EntityType.ARROW;
        }

        @Override
        public boolean isOnGround() {
            return place.equals("ground");
        }

        @Override
        public void remove() {
            entities.remove(this);
        }
    }

    private final class DroppedItem extends Placed implements Item {

        private final ItemStack stack;

        private DroppedItem(Material type) {
            super("ground");
            stack = new ItemStack(type);
        }

        @Override
        public ItemStack getItemStack() {
            return stack;
        }
    }

    private final class PlacedArrow extends Placed implements Arrow {

        private PlacedArrow(String place) {
            super(place);
        }

        @Override
        public boolean isInBlock() {
            return place.equals("block");
        }
    }
}
