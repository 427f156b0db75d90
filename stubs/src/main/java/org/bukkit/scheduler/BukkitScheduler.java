/* Stand-in for the Bukkit API: async tasks run in order on one worker thread; a tick is 50 ms. */
package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

	/**
	 * Bukkit's async tasks can overlap on several threads.
	 */
	public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
		worker.execute(task);
	}

	public void scheduleAsyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		worker.scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS);
	}

	/** Called by the server stand-in at stop: runs the tasks handed in so far, then ends. */
	public void shutdown() throws InterruptedException {
		worker.shutdown();
		worker.awaitTermination(10, TimeUnit.SECONDS);
	}
}
