// Stand-in for Paper's API.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public interface GlobalRegionScheduler {

    ScheduledTask runAtFixedRate(
            Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks);
}
