// Stand-in for Paper's API.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.util.List;

public interface Server {

    List<World> getWorlds();

    GlobalRegionScheduler getGlobalRegionScheduler();
}
