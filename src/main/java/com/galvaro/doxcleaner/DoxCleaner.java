/*
 * Runs a repeating one-second countdown that, on reaching zero, removes dropped items and stuck
 * arrows from every loaded world, then restarts the count. Players are warned at 60 and 5 seconds
 * and told the removed count after each sweep. onEnable loads the config before starting the
 * timer, so the timer task and performClean read fields that loadConfig has already filled. The
 * countdown value and the single task handle are shared state. reload and forceClean cancel that
 * task and start a fresh one, so the countdown restarts in full. Messages are MiniMessage strings
 * with %time% and %amount% placeholders.
 */
package com.galvaro.doxcleaner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public final class DoxCleaner extends JavaPlugin {

    /**
     * Countdown length in seconds. loadConfig replaces any value below 10 with 300.
     */
    private int cleanTime;
    private boolean cleanItems;
    private boolean cleanArrows;
    private Set<Material> blacklistItems;
    private String message60;
    private String message5;
    private String cleanMessage;
    /**
     * Handle of the one repeating countdown task, or null when none is running; cancelTasks relies
     * on the null check.
     */
    private BukkitTask timerTask;
    /**
     * Seconds left before the next sweep. The task lowers it once per run and sets it back to
     * cleanTime after each sweep.
     */
    private int currentTime;
    // MiniMessage для парсинга цветов
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    @Override
    public void onEnable() {
        getLogger().info("===================================");
        getLogger().info("DoxCleaner starting...");

        // Сохраняем конфиг по умолчанию
        saveDefaultConfig();

        // Any exception while loading or starting the timer disables the plugin, and the closing
        // separator line is never logged.
        try {
            // Загружаем конфигурацию
            loadConfig();

            // Запускаем таймер
            startCleanTimer();

            // Регистрируем команду
            ReloadCommand commandExecutor = new ReloadCommand(this);

            // Проверяем регистрацию команды
            if (getCommand("doxcleaner") == null) {
                // If the command is not declared in plugin.yml, the plugin keeps running with its
                // timer, but the command is unavailable.
                getLogger().severe("Command 'doxcleaner' not found in plugin.yml!");
            } else {
                getCommand("doxcleaner").setExecutor(commandExecutor);
                getLogger().info("Command 'doxcleaner' registered successfully!");
            }

            getLogger().info("DoxCleaner enabled successfully!");
            getLogger().info("Clean time: " + cleanTime + " seconds");
            getLogger().info("Clean items: " + cleanItems);
            getLogger().info("Clean arrows: " + cleanArrows);
            getLogger().info("Blacklist items: " + blacklistItems);

        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Error enabling DoxCleaner!", e);
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        getLogger().info("===================================");
    }

    @Override
    public void onDisable() {
        cancelTasks();
        getLogger().info("DoxCleaner disabled!");
    }

    public void loadConfig() {
        // Re-reads the file from disk, so reload() picks up values edited since startup.
        reloadConfig();
        getLogger().info("Loading configuration...");

        // Загружаем основные настройки
        cleanTime = getConfig().getInt("clean-time", 300);

        // A too-small value falls back to 300, not to the minimum: clean-time 5 becomes 300.
        if (cleanTime < 10) {
            getLogger().warning("clean-time is too small (" + cleanTime + "), setting to 300");
            cleanTime = 300;
        }

        cleanItems = getConfig().getBoolean("clean-items", true);
        cleanArrows = getConfig().getBoolean("clean-arrows", true);

        // Загружаем черный список
        blacklistItems = new HashSet<>();
        List<String> blacklist = getConfig().getStringList("blacklist-items");

        // Names are uppercased before lookup, so "diamond" matches DIAMOND. Unknown names are
        // logged and skipped, and duplicates collapse in the set.
        for (String itemName : blacklist) {
            try {
                Material material = Material.valueOf(itemName.toUpperCase());
                blacklistItems.add(material);
                getLogger().info("Added to blacklist: " + material);
            } catch (IllegalArgumentException e) {
                getLogger().warning("Invalid material in blacklist: " + itemName);
            }
        }

        // Загружаем сообщения
        message60 = getConfig().getString("60-clean-message", "<#FFBA00>Очистка через %time% секунд");
        message5 = getConfig().getString("5-clean-message", "<#FF4800>Очистка через %time% секунд");
        cleanMessage = getConfig().getString("clean-message", "<#13D200>Очищено %amount% предметов");

        getLogger().info("Configuration loaded successfully!");
    }

    public void startCleanTimer() {
        // Останавливаем предыдущую задачу
        cancelTasks();

        // Устанавливаем начальное время
        currentTime = cleanTime;

        getLogger().info("Starting clean timer with " + cleanTime + " seconds interval");

        // Runs on the server thread with zero delay and a 20-tick period. The first run fires
        // immediately and already decrements, so the first sweep comes cleanTime - 1 seconds after
        // start.
        timerTask = new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    currentTime--;

                    // Сообщения с обратным отсчетом
                    // Announcements fire only when the count equals exactly 60 or 5; with a
                    // cleanTime of 60 or less, the 60-second message never fires.
                    if (currentTime == 60) {
                        getLogger().info("60 seconds remaining until clean");
                        broadcastMessage(message60.replace("%time%", String.valueOf(currentTime)));
                    } else if (currentTime == 5) {
                        getLogger().info("5 seconds remaining until clean");
                        broadcastMessage(message5.replace("%time%", String.valueOf(currentTime)));
                    }

                    // Когда таймер дошел до нуля - выполняем очистку
                    if (currentTime <= 0) {
                        getLogger().info("Executing clean...");
                        performClean();

                        // Сбрасываем таймер
                        currentTime = cleanTime;
                        getLogger().info("Timer reset to " + cleanTime + " seconds");
                    }
                } catch (Exception e) {
                    // The failure is logged inside the run, so the decrement already applied stays
                    // in place.
                    getLogger().log(Level.SEVERE, "Error in timer task!", e);
                }
            }
        }.runTaskTimer(this, 0L, 20L); // 20 тиков = 1 секунда
    }

    /**
     * Walks every entity in every world once. Arrows and items are checked independently, and each
     * toggle is read for every entity.
     */
    public void performClean() {
        int cleanedItems = 0;
        int cleanedArrows = 0;
        int skippedItems = 0;

        getLogger().info("Starting cleanup...");

        // Проходим по всем мирам
        for (World world : Bukkit.getWorlds()) {
            List<Entity> entities = world.getEntities();

            for (Entity entity : entities) {
                try {
                    // Очистка стрел
                    if (cleanArrows && entity instanceof Arrow) {
                        Arrow arrow = (Arrow) entity;
                        // Удаляем все стрелы, которые не в полете
                        if (arrow.isInBlock() || arrow.isOnGround()) {
                            entity.remove();
                            cleanedArrows++;
                        }
                    }

                    // Очистка предметов
                    if (cleanItems && entity instanceof Item) {
                        Item item = (Item) entity;
                        Material itemType = item.getItemStack().getType();

                        // Проверяем черный список
                        if (blacklistItems.contains(itemType)) {
                            skippedItems++;
                            continue;
                        }

                        entity.remove();
                        cleanedItems++;
                    }
                } catch (Exception e) {
                    // A failing entity is logged and skipped, and the sweep goes on with the rest.
                    getLogger().log(Level.WARNING, "Error processing entity: " + entity.getType(), e);
                }
            }
        }

        // Skipped items are left out of the announced total. For example, 12 items, 3 arrows and 4
        // skipped announce 15.
        int totalCleaned = cleanedItems + cleanedArrows;

        getLogger().info("Cleanup completed: " + totalCleaned + " entities removed (" +
                cleanedItems + " items, " + cleanedArrows + " arrows, " +
                skippedItems + " skipped)");

        // Отправляем сообщение
        broadcastMessage(cleanMessage.replace("%amount%", String.valueOf(totalCleaned)));
    }

    /**
     * Sweeps at once and then restarts the countdown from the full cleanTime, so the next
     * automatic sweep is a whole interval later.
     */
    public void forceClean() {
        getLogger().info("Force clean requested");

        // Останавливаем таймер
        cancelTasks();

        // Выполняем очистку
        performClean();

        // Перезапускаем таймер
        startCleanTimer();

        getLogger().info("Timer restarted after force clean");
    }

    /**
     * The order matters: stopping, loading and restarting means the new cleanTime takes effect
     * with a fresh full countdown rather than the old remainder.
     */
    public void reload() {
        getLogger().info("Reload requested");

        // Останавливаем таймер
        cancelTasks();

        // Перезагружаем конфиг
        loadConfig();

        // Запускаем таймер с новыми настройками
        startCleanTimer();

        getLogger().info("Reload completed");
    }

    // Вспомогательный метод для отправки сообщений с цветами
    private void broadcastMessage(String message) {
        try {
            // If parsing throws, the raw string is sent as plain text, so any tags show literally.
            Component component = miniMessage.deserialize(message);
            Bukkit.broadcast(component);
        } catch (Exception e) {
            // Если ошибка парсинга - отправляем как есть
            getLogger().warning("Failed to parse message: " + message);
            Bukkit.broadcast(Component.text(message));
        }
    }

    private void cancelTasks() {
        // Clearing the handle after cancelling makes a second call do nothing and log nothing.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
            getLogger().info("Timer cancelled");
        }
    }
}
