/* Stand-in for the Bukkit API: a task handed to the scheduler. */
package org.bukkit.scheduler;

/**
 * Lacks Bukkit's runTask and cancel methods.
 */
public abstract class BukkitRunnable implements Runnable {
}
