// Stand-in for Paper's API.
package org.bukkit;

public final class NamespacedKey {

    private final String namespace;
    private final String key;

    /**
     * Unlike Paper's, which rejects invalid characters, this stub accepts any namespace and key.
     */
    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public String asString() {
        return namespace + ":" + key;
    }
}
