// Stand-in for Paper's API.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

import standin.StandInServer;

/** Takes its server, jar and data folder from the server creating it. */
public abstract class JavaPlugin implements Plugin {

    private final StandInServer server = StandInServer.loading;
    private final Logger logger = LoggerFactory.getLogger(server.name);
    private final Path configFile = server.dataFolder.toPath().resolve("config.yml");
    private FileConfiguration config;

    public void onEnable() {}

    public void onDisable() {}

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml again; a malformed file leaves it empty. */
    public void reloadConfig() {
        // Unlike Bukkit, which also loads the jar's config.yml as defaults for keys missing from
        // the file, this stub sets no defaults.
        config =
                new YamlConfiguration() {
                    {
                        try (Reader reader = Files.newBufferedReader(configFile)) {
                            map.putAll(Objects.requireNonNullElse(new Yaml().load(reader), Map.of()));
                        } catch (IOException | RuntimeException ex) {
                            logger.error("Cannot load " + configFile, ex);
                        }
                    }
                };
    }

    public void saveResource(String name, boolean replace) {
        Path target = configFile.resolveSibling(name);
        try (InputStream in = getResource(name)) {
            if (in == null) {
                throw new IllegalArgumentException("The jar has no " + name);
            }
            // Bukkit logs a warning when the file exists and replace is false; this stub skips it
            // silently.
            if (replace || !Files.exists(target)) {
                Files.createDirectories(target.getParent());
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException ex) {
            logger.error("Could not save " + name, ex);
        }
    }

    public InputStream getResource(String name) {
        URL url = server.jar.findResource(name);
        try {
            return url == null ? null : url.openStream();
        } catch (IOException ex) {
            return null;
        }
    }

    public File getDataFolder() {
        return server.dataFolder;
    }

    public Server getServer() {
        return server;
    }

    public Logger getSLF4JLogger() {
        return logger;
    }

    public LifecycleEventManager getLifecycleManager() {
        return server;
    }
}
