// Stand-in for Paper's API.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

public interface LifecycleEventManager {

    <E extends LifecycleEvent> void registerEventHandler(
            LifecycleEventType<?, ? extends E, ?> type, LifecycleEventHandler<? super E> handler);
}
