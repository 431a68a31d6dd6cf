// Stand-in for Paper's API.
package org.bukkit.configuration.file;

/** JavaPlugin fills it through SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {}
