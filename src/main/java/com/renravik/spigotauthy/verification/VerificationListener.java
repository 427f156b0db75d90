/*
 * Keeps the static list of players awaiting verification. init() must create it before any event
 * arrives, because every handler calls contains on it. For listed players, every command is
 * cancelled, and moves, block places and block breaks are cancelled with a prompt. "/verify
 * <token>" unlocks the player if the token matches the decoded override password,
 * case-insensitively, or if Authy accepts it. Both paths store the current host name as latest-ip
 * for LoginListener's next check.
 */
package com.renravik.spigotauthy.verification;

import com.renravik.spigotauthy.Database;
import com.renravik.spigotauthy.Language;

import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class VerificationListener implements Listener {

	public static ArrayList<Player> verification;

	public static void init(){
		verification = new ArrayList<Player>();
	}
	
	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent event) {
		Player player = event.getPlayer();
		if (!verification.contains(player)) {
			return;
		}
		// Cancelling before parsing means even /verify never reaches other command handlers.
		event.setCancelled(true);
		String command = event.getMessage();
		// Splitting on single spaces turns "/verify 123456" into ["/verify", "123456"], and any
		// further words are ignored.
		String[] args = command.split(" ");
		
		if(args[0].equalsIgnoreCase("/verify")){
			// A bare /verify returns without any message.
			if(args.length < 2 || args[1] == null){
				return;
			}
			//Bypass - just encoded with base64 check for now :)
			if(args[1].equalsIgnoreCase(new String(Base64.decodeBase64(((String)Database.getRawData("override.password")).getBytes())))){
				player.sendMessage(Language.VERIFIED);
				verification.remove(player);
				Database.writeNewData(player.getUniqueId().toString(), "latest-ip", player.getAddress().getHostName());
				return;
			}
			
			Verification verifi = new Verification(player, args[1]);
			if (verifi.verified()) {
				player.sendMessage(Language.VERIFIED);
				verification.remove(player);
				Database.writeNewData(player.getUniqueId().toString(), "latest-ip", player.getAddress().getHostName());
				return;
			}
			// A rejected token keeps the player in the list, so they can try again.
			player.sendMessage(Language.NO_VERIFIED);
			return;
			
		}
		// Any command other than /verify is refused with a prompt.
		player.sendMessage(Language.PLEASE_VERIFY);
		return;
	}
	@EventHandler
	public void onMove(PlayerMoveEvent event){
		Player player = event.getPlayer();
		if(!verification.contains(player)){
			return;
		}
		// The prompt is sent again on every cancelled move event.
		event.setCancelled(true);
		player.sendMessage(Language.PLEASE_VERIFY);
	}
	@EventHandler
	public void onPlace(BlockPlaceEvent event){
		Player player = event.getPlayer();
		if(!verification.contains(player)){
			return;
		}
		event.setCancelled(true);
		player.sendMessage(Language.PLEASE_VERIFY);
	}
	@EventHandler
	public void onBreak(BlockBreakEvent event){
		Player player = event.getPlayer();
		if(!verification.contains(player)){
			return;
		}
		event.setCancelled(true);
		player.sendMessage(Language.PLEASE_VERIFY);
	}

}
