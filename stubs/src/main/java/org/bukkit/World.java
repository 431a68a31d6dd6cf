// Stand-in for Paper's API.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Entity;

public interface World {

    String getName();

    NamespacedKey getKey();

    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type);
}
