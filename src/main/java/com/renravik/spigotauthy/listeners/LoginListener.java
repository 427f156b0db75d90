/*
 * Checks each joining player off the main thread. It makes sure the player's UUID has a database
 * entry. If two-factor is enabled for that UUID, it compares the connection's host name with the
 * stored latest-ip, which VerificationListener writes after a successful /verify. A match lets the
 * player through. Otherwise the player is added to VerificationListener's list, which blocks them
 * until they verify.
 */
package com.renravik.spigotauthy.listeners;

import com.renravik.spigotauthy.Database;
import com.renravik.spigotauthy.Language;
import com.renravik.spigotauthy.SpigotAuthy;
import com.renravik.spigotauthy.verification.VerificationListener;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class LoginListener implements Listener {

	@EventHandler
	public void onJoin(final PlayerJoinEvent event) {
		// The event is final so the task on the other thread can read it.
		Bukkit.getScheduler().runTaskAsynchronously(SpigotAuthy.getInstance(), new BukkitRunnable() {

			@Override
			public void run() {
				Player player = event.getPlayer();
				// Player join
				String uuid = player.getUniqueId().toString();

				// Check if UUID is in database
				Database.writeNewPlayer(uuid);

				// Check if enabled
				if (Database.getEnabled(uuid)) {

					// Check if IP is up to date

					if (player.getAddress().getHostName().equals(Database.getLatestIP(uuid))) {
						player.sendMessage(Language.VERIFIED_ADDRESS);
						return;
					}
					VerificationListener.verification.add(player);
					player.sendMessage(Language.WELCOME);
				}
			}
		});
	}
}
