// Stand-in for Paper's API.
package org.bukkit.inventory;

/** The server subclasses it, as Paper does. */
public class ItemStack {

    protected ItemStack() {}

    public boolean hasItemMeta() {
        // Always false here, while Bukkit's reports whether the stack has metadata.
        return false;
    }
}
