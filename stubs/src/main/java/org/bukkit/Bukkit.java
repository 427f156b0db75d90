/* Stand-in for the Bukkit API (the Minecraft server's): the server's scheduler, plugin manager and online players. */
package org.bukkit;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

	private static final BukkitScheduler scheduler = new BukkitScheduler();
	private static final PluginManager pluginManager = new PluginManager();
	/** Filled by the server stand-in as players join and quit. */
	public static final Map<UUID, Player> players = new ConcurrentHashMap<UUID, Player>();

	public static BukkitScheduler getScheduler() {
		return scheduler;
	}

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	public static Player getPlayer(UUID id) {
		return players.get(id);
	}
}
