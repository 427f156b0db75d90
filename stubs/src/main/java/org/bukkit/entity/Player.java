/* Stand-in for the Bukkit API: an online player, made by the server stand-in. Its UUID comes from its name. */
package org.bukkit.entity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

	private final String name;
	private final InetSocketAddress address;
	/** Ops hold every permission. */
	public boolean op;

	/** The address is kept as its own host name, so that no lookup turns it into another. */
	public Player(String name, String address) throws UnknownHostException {
		this.name = name;
		this.address = new InetSocketAddress(InetAddress.getByAddress(address, InetAddress.getByName(address).getAddress()), 25565);
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(name.getBytes());
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	/**
	 * Non-ops hold none here, even permissions Bukkit defaults to true.
	 */
	public boolean hasPermission(String permission) {
		return op;
	}
}
