/*
 * Keeps the number of dropped item entities in the non-ignored worlds at or below a configured
 * limit. onEnable saves the default files, calls load and registers the command. load rebuilds the
 * settings, the message store and a repeating global-region task that calls check on each run.
 * check gathers items through countedItems, lets CapPolicy choose the oldest surplus, removes
 * those items and updates the removal counters. All of these share the settings field, which each
 * load replaces and, once set, never sets back to null.
 */
package net.syletec.grounditemcap;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.plugin.java.JavaPlugin;

public final class GroundItemCapPlugin extends JavaPlugin {

    /** Removal summaries are written at most this often. */
    private static final long LOG_INTERVAL_MS = 60_000;

    private final Messages messages = new Messages(this);

    private Settings settings;
    private ScheduledTask task;

    /**
     * removedTotal counts every removal since enable, and removedSinceLog counts only those not
     * yet summarised. lastLog is the wall-clock time of the last summary and starts at 0, so the
     * first removals are summarised at once.
     */
    private long removedTotal;
    private long removedSinceLog;
    private long lastLog;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        messages.saveDefaults();

        // Even a failed load leaves settings in place and a task scheduled, so capping keeps
        // running.
        if (!load()) {
            getSLF4JLogger().error("Could not read the configuration, using the defaults.");
        }

        getLifecycleManager()
                .registerEventHandler(
                        LifecycleEvents.COMMANDS,
                        event ->
                                event.registrar()
                                        .register(
                                                "grounditemcap",
                                                "Shows the ground item count",
                                                List.of("gic"),
                                                new CapCommand(this)));
    }

    @Override
    public void onDisable() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        messages.unregister();
    }

    /**
     * Reloads the configuration, the language files and the repeating task.
     *
     * @return {@code false} if a file could not be read
     */
    boolean load() {
        boolean ok = true;

        try {
            reloadConfig();
            settings = Settings.read(getConfig());
        } catch (RuntimeException ex) {
            getSLF4JLogger().error("Invalid config.yml", ex);
            // A bad reload keeps the last good settings; only a failure on the very first load
            // falls back to the defaults that an empty configuration produces.
            if (settings == null) {
                settings = Settings.read(new YamlConfiguration());
            }
            ok = false;
        }

        try {
            messages.apply(messages.read(), settings.defaultLocale());
        } catch (Exception ex) {
            getSLF4JLogger().error("Could not read the message files", ex);
            ok = false;
        }

        // Cancelling first keeps a reload from leaving two tasks running. The new task uses the
        // fresh interval as both its first delay and its period.
        if (task != null) {
            task.cancel();
        }
        task =
                getServer()
                        .getGlobalRegionScheduler()
                        .runAtFixedRate(
                                this,
                                scheduled -> check(),
                                settings.intervalTicks(),
                                settings.intervalTicks());

        return ok;
    }

    /** Reloads and tells {@code sender} how the reload went. */
    void reload(CommandSender sender) {
        if (load()) {
            Messages.send(sender, "reloaded", Component.text(settings.limit()));
        } else {
            Messages.send(sender, "reload-failed");
        }
    }

    /** The dropped items that currently count against the limit. */
    List<Item> countedItems() {
        List<Item> items = new ArrayList<>();
        for (World world : getServer().getWorlds()) {
            if (settings.isIgnored(world.getName(), world.getKey().asString())) {
                continue;
            }
            items.addAll(world.getEntitiesByClass(Item.class));
        }
        return items;
    }

    /** Runs on the global region. */
    private void check() {
        List<Item> items = countedItems();
        // The flag is read once, so every item in this run is judged the same way; while it is on,
        // an item whose stack has item meta is never removed.
        boolean protect = settings.protectSpecial();

        // Age is ticks lived. With a limit of 1000 and 1005 items, the five unprotected items that
        // have lived longest are chosen, and protected items can leave the count above the limit.
        List<Item> doomed =
                CapPolicy.select(
                        items,
                        settings.limit(),
                        Entity::getTicksLived,
                        item -> protect && item.getItemStack().hasItemMeta());

        for (Item item : doomed) {
            item.remove();
        }

        removedTotal += doomed.size();
        removedSinceLog += doomed.size();

        long now = System.currentTimeMillis();
        // Summaries are throttled to one per minute, and removals in between accumulate. The
        // counter resets even when logging is off.
        if (removedSinceLog > 0 && now - lastLog >= LOG_INTERVAL_MS) {
            if (settings.logRemovals()) {
                getSLF4JLogger()
                        .info(
                                "Removed {} dropped items to stay under the limit of {}.",
                                removedSinceLog,
                                settings.limit());
            }
            removedSinceLog = 0;
            lastLog = now;
        }
    }

    Settings settings() {
        return settings;
    }

    long removedTotal() {
        return removedTotal;
    }
}
