/* Stand-in for the Bukkit API: a command that a plugin declares in its plugin.yml. */
package org.bukkit.command;

public class PluginCommand extends Command {

	/**
	 * Bukkit starts this at the owning plugin. Here it stays null.
	 */
	private CommandExecutor executor;

	public PluginCommand(String name) {
		super(name);
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/** Called by the server stand-in; null until the plugin sets one. */
	public CommandExecutor getExecutor() {
		return executor;
	}
}
