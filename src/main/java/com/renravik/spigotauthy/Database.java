/*
 * Stores per-player records in a YAML file under the plugin folder, keyed by a player UUID string
 * with id, enabled and latest-ip entries beneath it. Every reader and writer works on the one
 * shared config in the same way: create the file if missing, reload it from disk, then read or
 * change a path, and writers also save. The getters run on the calling thread, while init,
 * writeNewPlayer and writeNewData queue tasks and return at once, so a read made just after a
 * write may not see it yet.
 */
package com.renravik.spigotauthy;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Database {
	
	private static File data = new File("plugins/SpigotAuthy/database.yml");
	/**
	 * One shared config object for every reader and writer, including async tasks; each call
	 * reloads it from disk first, holding the Database class lock so that none overlap.
	 */
	private static FileConfiguration fc = new YamlConfiguration();
	
	public static void init() {
		Bukkit.getScheduler().runTaskAsynchronously(SpigotAuthy.getInstance(), new BukkitRunnable() {
			public void run() {
				synchronized (Database.class) {
				if(!data.exists()) {
					try {
						// Seeds the override password only when the file is first created; the
						// value is stored as a Base64 string, as /authy setpassword stores it.
						fc.set("override.password", Base64.encodeBase64String("password".getBytes()));
						fc.save(data);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				}
			}
		});
		
	}
	
	/**
	 * Returns 0 when the player has no stored id, since getInt falls back to 0 for a missing path.
	 */
	public static synchronized int getId(String value) {
		// Saving the current config when the file is absent lets the following load find a file
		// instead of failing.
		if(!data.exists()) {
			try {
				fc.save(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			fc.load(data);
		} catch (IOException | InvalidConfigurationException e) {
			e.printStackTrace();
		}
		return fc.getInt(value+".id");
	}
	
	/**
	 * A missing record reads as false, the same value writeNewPlayer stores for a new player.
	 */
	public static synchronized boolean getEnabled(String value) {
		if(!data.exists()) {
			try {
				fc.save(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			fc.load(data);
		} catch (IOException | InvalidConfigurationException e) {
			e.printStackTrace();
		}
		return fc.getBoolean(value+".enabled");
	}
	
	/**
	 * Takes a full dotted path such as override.password and returns null when nothing is stored
	 * there.
	 */
	public static synchronized Object getRawData(String key) {
		if(!data.exists()) {
			try {
				fc.save(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			fc.load(data);
		} catch (IOException | InvalidConfigurationException e1) {
			e1.printStackTrace();
		}
		return fc.get(key);
	}
	
	public static void writeNewPlayer(String value) {
		/*
		 * ID
		 * Enabled
		 * Last IP
		 */
		Bukkit.getScheduler().runTaskAsynchronously(SpigotAuthy.getInstance(), new BukkitRunnable() {
			public void run() {
			synchronized (Database.class) {
			if(!data.exists()) {
				try {
					fc.save(data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				fc.load(data);
			} catch (IOException | InvalidConfigurationException e1) {
				e1.printStackTrace();
			}
			// An existing section means the player is already recorded, so their id, flag and
			// address are left untouched.
			if(fc.getConfigurationSection(value) != null) return;
			fc.set(value+".id", 0);
			fc.set(value+".enabled", false);
			// No address is stored when the player has left before this task runs.
			Player player = Bukkit.getPlayer(UUID.fromString(value));
			// getHostName can do a reverse name lookup, and here that runs on the async task
			// rather than the server thread.
			if(player != null) fc.set(value+".latest-ip", player.getAddress().getHostName());
			try {
				fc.save(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
			}
		});
	}
	
	 public static void writeNewData(String value, String key, Object newdata) {
		 Bukkit.getScheduler().runTaskAsynchronously(SpigotAuthy.getInstance(), new BukkitRunnable() {
			 public void run() {
			synchronized (Database.class) {
			if(!data.exists()) {
				try {
					fc.save(data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				fc.load(data);
			} catch (IOException | InvalidConfigurationException e1) {
				e1.printStackTrace();
			}
			// The path is value, a dot, then key, so value abc with key enabled sets abc.enabled;
			// a key containing dots nests deeper, and a null newdata removes the entry.
			fc.set(value+"."+key, newdata);
			try {
				fc.save(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
			 }
		 });
	 }
	
	/**
	 * Returns null when no address was stored.
	 */
	public static synchronized String getLatestIP(String value) {
		if(!data.exists()) {
			try {
				fc.save(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			fc.load(data);
		} catch (IOException | InvalidConfigurationException e) {
			e.printStackTrace();
		}
		return fc.getString(value+".latest-ip");
	}

}
