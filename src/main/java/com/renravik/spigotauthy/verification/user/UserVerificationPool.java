/*
 * Holds the players who ran /authy setup, each mapped to the Authy User it returned. initPool
 * starts an async task that runs every 20 ticks, after a first 20-tick delay. Once a user reports
 * isOk(), the task stores its Authy id and enabled=true under the player's UUID for LoginListener
 * and Verification. Entries that never succeed stay in the pool.
 */
package com.renravik.spigotauthy.verification.user;

import com.authy.api.User;
import com.renravik.spigotauthy.Database;
import com.renravik.spigotauthy.Language;
import com.renravik.spigotauthy.SpigotAuthy;

import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class UserVerificationPool {

	public static HashMap<Player, User> pool = new HashMap<Player, User>();

	public static void initPool() {
		Bukkit.getScheduler().scheduleAsyncRepeatingTask(SpigotAuthy.getInstance(), new BukkitRunnable() {

			@Override
			public void run() {
				Iterator<Player> iterator = pool.keySet().iterator();
				while (iterator.hasNext()) {
					Player player = iterator.next();
					if (pool.get(player).isOk()) {
						// verification completed;
						player.sendMessage(Language.CONFIRMED_VERIFICATION);
						String uuid = player.getUniqueId().toString();
						Database.writeNewData(uuid, "id", pool.get(player).getId());
						Database.writeNewData(uuid, "enabled", true);
						// Removing through the iterator avoids a ConcurrentModificationException
						// while looping over keySet.
						iterator.remove();
					}
				}
			}

		}, 20, 20);
	}

}
