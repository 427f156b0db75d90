/*
 * Pairs a player with a token they typed. verified() sends that token, with the Authy id stored
 * under the player's UUID, to the Authy tokens API and reports whether the response is OK. Each
 * call makes a new request.
 */
package com.renravik.spigotauthy.verification;

import com.authy.api.Tokens;
import com.renravik.spigotauthy.Database;
import com.renravik.spigotauthy.SpigotAuthy;

import org.bukkit.entity.Player;

public class Verification {

	private String token;
	private Player player;

	public Verification(Player player, String token) {
		this.token = token;
		this.player = player;
	}

	public boolean verified() {
		Tokens tokens = SpigotAuthy.getAuthyHandle().getTokens();
		return tokens.verify(Database.getId(player.getUniqueId().toString()), token).isOk();

	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
