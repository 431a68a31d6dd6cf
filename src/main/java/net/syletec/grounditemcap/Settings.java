/*
 * Holds the plugin's configuration values; read parses and normalises them from the config file,
 * and isIgnored matches a world against the ignored list.
 */
package net.syletec.grounditemcap;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.kyori.adventure.translation.Translator;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * The configuration of the plugin.
 */
public record Settings(
        int limit,
        long intervalTicks,
        boolean protectSpecial,
        Set<String> ignoredWorlds,
        boolean logRemovals,
        Locale defaultLocale) {

    /**
     * Each key is read with its default. The interval is clamped to at least one second and then
     * converted at 20 ticks per second, so 5 gives 100 ticks and 0 gives 20.
     */
    public static Settings read(FileConfiguration config) {
        // A zero or negative limit becomes 1.
        int limit = Math.max(1, config.getInt("limit", 1000));
        // Seconds to ticks.
        long intervalTicks = Math.max(1, config.getInt("check-interval-seconds", 5)) * 20L;

        // Names are stored in lower case so that isIgnored can match them regardless of case.
        Set<String> ignored =
                config.getStringList("ignored-worlds").stream()
                        .map(name -> name.toLowerCase(Locale.ROOT))
                        .collect(Collectors.toUnmodifiableSet());

        // A language value that cannot be parsed falls back to English.
        Locale locale = Translator.parseLocale(config.getString("default-language", "en"));

        return new Settings(
                limit,
                intervalTicks,
                config.getBoolean("protect-special-items", true),
                ignored,
                config.getBoolean("log-removals", true),
                locale == null ? Locale.ENGLISH : locale);
    }

    /**
     * Whether the world is on the ignored list.
     *
     * <p>Both the name and the {@code namespace:key} form are accepted.
     */
    public boolean isIgnored(String worldName, String worldKey) {
        // Both inputs are lower-cased to match the lower-cased set, so a world named World_Nether
        // matches an entry world_nether.
        return ignoredWorlds.contains(worldName.toLowerCase(Locale.ROOT))
                || ignoredWorlds.contains(worldKey.toLowerCase(Locale.ROOT));
    }
}
