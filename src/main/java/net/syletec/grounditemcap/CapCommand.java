/*
 * Runs the plugin's command: with no arguments it sends the "count" message filled with the size
 * of plugin.countedItems(), the configured limit and plugin.removedTotal(); a single "reload",
 * matched ignoring case, passes the sender to plugin.reload; any other arguments, such as "reload
 * now", get the "usage" message.
 */
package net.syletec.grounditemcap;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import net.kyori.adventure.text.Component;

/** {@code /grounditemcap}: the ground item count, or {@code reload}. */
public final class CapCommand implements BasicCommand {

    private final GroundItemCapPlugin plugin;

    public CapCommand(GroundItemCapPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(CommandSourceStack source, String[] args) {
        if (args.length == 0) {
            Messages.send(
                    source.getSender(),
                    "count",
                    Component.text(plugin.countedItems().size()),
                    Component.text(plugin.settings().limit()),
                    Component.text(plugin.removedTotal()));
        } else if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            plugin.reload(source.getSender());
        } else {
            Messages.send(source.getSender(), "usage");
        }
    }
}
