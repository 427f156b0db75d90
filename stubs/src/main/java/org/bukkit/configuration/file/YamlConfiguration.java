/* Stand-in for the Bukkit API: the YAML file configuration. */
package org.bukkit.configuration.file;

public class YamlConfiguration extends FileConfiguration {
}
