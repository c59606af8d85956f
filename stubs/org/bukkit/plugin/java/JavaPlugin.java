// Stand-in for Paper's JavaPlugin: name and commands from plugin.yml, config.yml in plugins/<name>/.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {

    private final Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
    private final String name = (String) description.get("name");
    private final Path configFile = Path.of("plugins", name, "config.yml");
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private FileConfiguration config;

    @SuppressWarnings("unchecked")
    protected JavaPlugin() {
        ((Map<String, Map<String, String>>) description.get("commands")).forEach((command, keys) ->
                commands.put(command, new PluginCommand(keys.get("usage"))));
        logger.setUseParentHandlers(false);
        logger.addHandler(new StreamHandler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage() + (record.getThrown() != null ? " " + record.getThrown() : ""));
            }
        });
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public void saveDefaultConfig() {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (Files.notExists(configFile)) {
                Files.createDirectories(configFile.getParent());
                Files.copy(in, configFile);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A missing file throws here, and bad YAML throws from SnakeYAML. Paper instead logs such
     * errors and keeps an empty configuration. Bundled defaults are not attached here either.
     */
    public void reloadConfig() {
        try (Reader reader = Files.newBufferedReader(configFile)) {
            Map<String, Object> values = new Yaml().load(reader);
            config = new FileConfiguration(values != null ? values : Map.of()) {
            };
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null before the first reloadConfig(), whereas Paper loads the file on first use.
     */
    public FileConfiguration getConfig() {
        return config;
    }
}
