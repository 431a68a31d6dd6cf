// Stand-in for Paper's API.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;

public final class LifecycleEvents {

    /**
     * A bare marker here; StandInServer records every handler whatever its type.
     */
    public static final LifecycleEventType.Prioritizable<Object, ReloadableRegistrarEvent<Commands>>
            COMMANDS = new LifecycleEventType.Prioritizable<>() {};
}
