// Stand-in for a Paper server: one world, the plug-in from plugin.yml, 20 ticks a second, console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.CommandSender;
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
    private final CommandSender console = message -> System.out.println(message);
    private final JavaPlugin plugin;
    private boolean enabled = true;
    private long currentTick;

    public StandInServer() throws ReflectiveOperationException {
        Bukkit.server = this;
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        StandInServer server = new StandInServer();
        for (boolean running = true; running; Thread.sleep(50)) {
            for (String line; running && (line = lines.poll()) != null; ) {
                try {
                    running = server.dispatch(line);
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
            entities.add(new DroppedItem(Material.valueOf(args[0].toUpperCase())));
        } else if (words[0].equals("arrow") && args.length == 1 && List.of("flying", "ground", "block").contains(args[0])) {
            entities.add(new PlacedArrow(args[0]));
        } else if (command != null) {
            command.execute(console, words[0], args);
        } else {
            System.out.println("Console lines: doxcleaner <reload|clean>, item <MATERIAL>, arrow <flying|ground|block>, stop");
        }
        return true;
    }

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
        Timer timer = new Timer(task, period, currentTick + delay);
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

        private final Runnable task;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        private Timer(Runnable task, long period, long nextRun) {
            this.task = task;
            this.period = period;
            this.nextRun = nextRun;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private final class DroppedItem implements Item {

        private final ItemStack stack;

        private DroppedItem(Material type) {
            stack = new ItemStack(type);
        }

        @Override
        public ItemStack getItemStack() {
            return stack;
        }

        @Override
        public EntityType getType() {
            return EntityType.ITEM;
        }

        @Override
        public boolean isOnGround() {
            return true;
        }

        @Override
        public void remove() {
            entities.remove(this);
        }
    }

    private final class PlacedArrow implements Arrow {

        private final String place;

        private PlacedArrow(String place) {
            this.place = place;
        }

        @Override
        public boolean isInBlock() {
            return place.equals("block");
        }

        @Override
        public EntityType getType() {
            return EntityType.ARROW;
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
}
