/* Stand-in for the Bukkit API: a plugin's main class, described by the plugin.yml beside it in its jar. */
package org.bukkit.plugin.java;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {

	/**
	 * Needs no plugin class loader; Bukkit's JavaPlugin throws without one.
	 */
	private final Map<String, Object> yml = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();

	public void onEnable() {
	}

	public void onDisable() {
	}

	public PluginDescriptionFile getDescription() {
		return new PluginDescriptionFile(String.valueOf(yml.get("version")));
	}

	public Logger getLogger() {
		return Logger.getLogger((String) yml.get("name"));
	}

	/** Null for a command that plugin.yml does not declare. */
	public PluginCommand getCommand(String name) {
		Map<?, ?> declared = (Map<?, ?>) yml.get("commands");
		return declared != null && declared.containsKey(name) ? commands.computeIfAbsent(name, PluginCommand::new) : null;
	}
}
